/*
 * Exercises HeadMouseService through its AIDL interface under Robolectric, with Faces placing the
 * face that the fake front camera sees. setUp creates a fresh service and binds a same-process
 * client to it. Tests register listeners with priorities and read their events from blocking
 * queues through Phone.next, which idles the main looper between polls. They check that the
 * tracker in mouSense exists only while some listener is registered, and tearDown destroys the
 * service and clears the singletons.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import static com.torvalin.nipg.mousense.android.accessibility.Phone.next;
import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.torvalin.nipg.headmouse.android.Faces;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class HeadMouseServiceTest {
    private HeadMouseService service;
    /**
     * Built from the service's local binder, so asInterface returns the service's own stub and
     * calls reach it without parceling.
     */
    private IHeadMouseService client;

    /**
     * Records every position it gets and returns consume; the priority test shows that a true
     * return keeps the event from lower-priority listeners.
     */
    static class Cursor extends ICursorPositionChangedListener.Stub {
        /**
         * A thread-safe queue, so the test thread can poll it with a timeout through Phone.next.
         */
        final BlockingQueue<float[]> positions = new LinkedBlockingQueue<>();
        final boolean consume;

        Cursor(boolean consume) {
            this.consume = consume;
        }

        @Override
        public boolean onCursorPositionChanged(float x, float y) throws RemoteException {
            positions.add(new float[] {x, y});
            return consume;
        }
    }

    /** A listener in another process: reached only through its binder. */
    static IBinder remote(final Binder listener) {
        // A plain Binder that only forwards transact has no local interface attached, so
        // asInterface on it cannot find a stub, and every call goes through a Parcel as it would
        // across processes.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return listener.transact(code, data, reply, flags);
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        // Places the face for the whole test; the expected first cursor position below follows
        // from this placement.
        Faces.camera(40, 60, false);
        service = Phone.headMouseService();
        client = IHeadMouseService.Stub.asInterface(service.onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        service.onDestroy();
        Phone.reset();
    }

    @Test
    public void runsTrackerWhileListenersAreRegistered() throws Exception {
        final Cursor cursor = new Cursor(false);
        client.registerCursorPositionChangedListener(cursor, 0);
        // Registering the first listener is enough to start the tracker.
        assertTrue(service.mouSense.isStarted());
        final float[] position = next(cursor.positions);
        // The screen is 320 by 470 in portrait, so the expected position is x 240 (320 * 3 / 4)
        // and y 235 (470 / 2), each within one pixel.
        assertEquals(320 * 3 / 4, position[0], 1);
        assertEquals(470 / 2, position[1], 1);
        client.unregisterCursorPositionChangedListener(cursor);
        // Removing the last listener drops the tracker to null rather than only stopping it.
        assertNull(service.mouSense);
    }

    @Test
    public void handsEventsOnByPriority() throws Exception {
        final Cursor first = new Cursor(true), second = new Cursor(false);
        // Registered in reverse order, so that order can only come from priority: the listener
        // with priority 1 is served before the one with 2.
        client.registerCursorPositionChangedListener(second, 2);
        client.registerCursorPositionChangedListener(first, 1);
        next(first.positions);
        // Moving the face yields a new position, which first consumes again, so second's queue
        // stays empty.
        Faces.camera(100, 60, false);
        next(first.positions);
        assertTrue(second.positions.isEmpty());
        client.unregisterCursorPositionChangedListener(first);
        // With first gone, the next movement reaches second, and the tracker keeps running because
        // a listener remains.
        Faces.camera(80, 60, false);
        next(second.positions);
        assertTrue(service.mouSense.isStarted());

        final Cursor dead = new Cursor(false) {
            @Override
            public boolean onCursorPositionChanged(float x, float y) throws RemoteException {
                // DeadObjectException is what a call to a listener in a dead process raises.
                throw new DeadObjectException();
            }
        };
        client.registerCursorPositionChangedListener(dead, 0);
        Faces.camera(60, 60, false);
        // The dead listener is dropped away from the test thread, so the test polls for up to five
        // seconds until only second is left.
        Phone.await(() -> service.cursorPositionListeners.getCount() == 1);
    }

    @Test
    public void servesClientsInOtherProcesses() throws Exception {
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        // Each listener and the service below sit behind a proxy over a forwarding binder, so
        // registration and every callback are parceled as for a client in another process.
        final ICursorPositionChangedListener cursor = new CursorPositionChangedListenerProxy(remote(new Cursor(false) {
            @Override
            public boolean onCursorPositionChanged(float x, float y) {
                events.add("cursor " + Math.round(x) + " " + Math.round(y));
                return false;
            }
        }));
        final IClickStateChangedListener click = new ClickStateChangedListenerProxy(remote(new IClickStateChangedListener.Stub() {
            @Override
            public boolean onClickStateChanged(float clickState) {
                events.add("click " + clickState);
                return false;
            }
        }));
        final IMirrorImageChangedListener mirror = new MirrorImageChangedListenerProxy(remote(new IMirrorImageChangedListener.Stub() {
            @Override
            public boolean onMirrorImageChanged(Bitmap image) {
                events.add("mirror " + image.getWidth() + "x" + image.getHeight());
                return false;
            }
        }));
        final ITrackingChangedListener tracking = new TrackingChangedListenerProxy(remote(new ITrackingChangedListener.Stub() {
            @Override
            public boolean onTrackingChanged(boolean isTracking) {
                events.add("tracking " + isTracking);
                return false;
            }
        }));
        final IHeadMouseService remoteService = new HeadMouseServiceProxy(service.onBind(new Intent()));
        remoteService.registerCursorPositionChangedListener(cursor, 4);
        remoteService.registerClickStateChangedListener(click, 5);
        remoteService.registerMirrorImageChangedListener(mirror, 6);
        remoteService.registerTrackingChangedListener(tracking, 7);
        // The second element of a registration holds the priority it was given; each kind has one
        // listener, so first() is the one just added.
        assertEquals(4, (int) service.cursorPositionListeners.listeners.first().second);
        assertEquals(7, (int) service.trackingListeners.listeners.first().second);
        final java.util.Set<Object> seen = new java.util.HashSet<>();
        // Events of the four kinds arrive in any order and may repeat, so they are collected into
        // a set until four distinct strings are seen.
        while (seen.size() < 4)
            seen.add(next(events));
        // The cursor string matches the 240, 235 position from the first test. The click state is
        // 0.0, the mirror image has Faces' size and tracking is true.
        assertTrue(seen.containsAll(java.util.Arrays.asList("cursor 240 235", "click 0.0",
                "mirror " + Faces.WIDTH + "x" + Faces.HEIGHT, "tracking true")));

        remoteService.unregisterCursorPositionChangedListener(cursor);
        remoteService.unregisterClickStateChangedListener(click);
        remoteService.unregisterMirrorImageChangedListener(mirror);
        // The tracker keeps running while a tracking listener is still registered; it stops only
        // after the last listener of any kind is removed.
        assertTrue(service.mouSense.isStarted());
        remoteService.unregisterTrackingChangedListener(tracking);
        assertNull(service.mouSense);
    }

    @Test
    public void appliesPreferencesToTheRunningTracker() throws Exception {
        // A click listener alone starts the tracker, which gives the preference changes a running
        // tracker to apply to.
        client.registerClickStateChangedListener(new IClickStateChangedListener.Stub() {
            @Override
            public boolean onClickStateChanged(float clickState) {
                return false;
            }
        }, 0);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        // A stored sensitivity of 25 reaches the tracker as 2.5, and later 30 as 3, while the
        // click speed of 700 passes unchanged.
        prefs.edit().putInt(service.sensitivityKey, 25).putInt(service.clickSpeedKey, 700).commit();
        // Waiting on an empty task on the service's executor lets the preference change take
        // effect before the asserts.
        service.executor.submit(() -> { }).get();
        assertEquals(2.5f, service.mouSense.getSensitivity(), 0);
        assertEquals(700, service.mouSense.getClickSpeedSpeed());

        // A second instance is created and destroyed; the first one must still follow preference
        // changes afterwards.
        final HeadMouseService destroyed = Robolectric.setupService(HeadMouseService.class);
        destroyed.onDestroy();
        prefs.edit().putInt(service.sensitivityKey, 30).commit();
        service.executor.submit(() -> { }).get();
        assertEquals(3f, service.mouSense.getSensitivity(), 0);
    }

    @Test
    public void followsTheScreen() throws Exception {
        client.registerCursorPositionChangedListener(new Cursor(false), 0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast, and the executor wait lets the resulting
        // stop finish before the tracker is checked.
        Phone.idle();
        service.executor.submit(() -> { }).get();
        assertNull(service.mouSense);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Phone.idle();
        service.executor.submit(() -> { }).get();
        assertTrue(service.mouSense.isStarted());
    }

    @Test
    public void followsTurnsThatChangeTheScreenSize() throws Exception {
        client.registerCursorPositionChangedListener(new Cursor(false), 0);
        final Pair size = service.mouSense.getScreenSize();
        // A turn to 180 degrees leaves the size alone: the very same Pair object stays, not just
        // an equal one.
        service.orientationListener.onOrientationChanged(180);
        assertSame(size, service.mouSense.getScreenSize());
        // In landscape, a turn to 90 degrees makes the service read the swapped screen size, 470
        // by 320.
        RuntimeEnvironment.setQualifiers("+land");
        service.orientationListener.onOrientationChanged(90);
        assertEquals(new Pair(470, 320), service.mouSense.getScreenSize());
    }
}
