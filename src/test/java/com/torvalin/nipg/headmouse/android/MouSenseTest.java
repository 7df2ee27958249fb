/*
 * Exercises MouSense, which turns face images into a cursor position, a click state and a mirrored
 * preview. A front camera is set up through Robolectric, and the faces are synthetic ones drawn by
 * Faces. Still images are passed in directly, while camera frames come from the image file that
 * Faces.camera writes. setUp creates one tracker on an 800 by 600 screen and tearDown releases it,
 * because a second tracker is refused while one is alive.
 */
package com.torvalin.nipg.headmouse.android;

import static com.torvalin.nipg.mousense.android.accessibility.Phone.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.util.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class MouSenseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MouSense mouSense;

    @Before
    public void setUp() throws Exception {
        // The camera list is filled before construction, because construction fails without a
        // front camera.
        Faces.frontCamera();
        mouSense = new MouSense(Looper.getMainLooper(), context, 800, 600);
    }

    @After
    public void tearDown() throws Exception {
        mouSense.release();
        com.torvalin.nipg.mousense.android.accessibility.Phone.reset();
    }

    @Test
    public void createsOneTrackerPerProcess() throws Exception {
        final File config = new File(context.getFilesDir(), "classifier_config.xml");
        // Construction writes the classifier config into the app's files folder.
        assertTrue(new String(java.nio.file.Files.readAllBytes(config.toPath())).contains("<threshold>"));
        assertEquals(MouSenseState.INITIALIZED, MouSense.mouSenseState);
        try {
            // A second tracker must be refused while the first is still alive.
            new MouSense(Looper.getMainLooper(), context, 800, 600);
            fail();
        } catch (IllegalStateException expected) {
        }
        mouSense.release();
        // Assigning the new tracker to the field lets tearDown release it.
        mouSense = new MouSense(Looper.getMainLooper(), context, 800, 600);
    }

    @Test(expected = IllegalStateException.class)
    public void refusesADeviceWithoutFrontCamera() throws Exception {
        // Releasing first makes sure the exception comes from the missing front camera and not
        // from the one-tracker rule.
        mouSense.release();
        ShadowCamera.clearCameraInfo();
        new MouSense(Looper.getMainLooper(), context, 800, 600);
    }

    @Test
    public void processesStillImages() {
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        mouSense.setOnCursorPositionChangedListener(events::add);
        mouSense.setOnClickStateChangedListener(events::add);
        mouSense.setOnMirrorImageChangedListener(events::add);

        // the face left of the frame's centre is right of the screen's, as a mirror shows it
        mouSense.processStillImage(Faces.bitmap(40, 60, false, Bitmap.Config.ARGB_8888));
        // Listener callbacks are posted to the main looper; idling the looper delivers them before
        // the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        final PointF first = mouSense.getCursorPosition();
        // Traced: the face is 40 pixels left of the frame centre at 80. Mirrored, that is 40
        // right, a quarter of the 160 width, so x = 400 + 200 = 600. y = 60 is the frame centre,
        // giving 300.
        assertEquals(600, first.x, 1);
        assertEquals(300, first.y, 1);
        assertEquals(OnClickStateChangedListener.RELEASED, mouSense.getClickState(), 0);
        assertTrue(mouSense.isTracked());
        assertFalse(mouSense.isMouthOpen());
        final Bitmap mirror = mouSense.getMirrorImage();
        assertEquals(Faces.WIDTH, mirror.getWidth());
        // The mirror image is flipped horizontally. The bright disc (red 0xe0) drawn at x 40 shows
        // at 160 - 40 = 120, and x 40 shows the dark ground (red 0x20).
        assertTrue(Color.red(mirror.getPixel(Faces.WIDTH - 40, 60)) > 200);
        assertTrue(Color.red(mirror.getPixel(40, 60)) < 50);
        // The one queue gathers the values of all three listeners; 0f is the released click state.
        assertTrue(events.contains(first) && events.contains(mirror) && events.contains(0f));

        // This frame uses RGB_565 to show that 16-bit bitmaps are accepted too.
        mouSense.processStillImage(Faces.bitmap(100, 30, true, Bitmap.Config.RGB_565));
        shadowOf(Looper.getMainLooper()).idle();
        // Face at (100, 30): 20 right of centre, mirrored to 20 left, so x = 400 - 20 / 160 * 800
        // = 300. It is 30 above centre, so y = 300 - 30 / 120 * 600 = 150.
        assertEquals(300, mouSense.getCursorPosition().x, 1);
        assertEquals(150, mouSense.getCursorPosition().y, 1);
        assertTrue(mouSense.isMouthOpen());
        assertEquals(OnClickStateChangedListener.CLICKED, mouSense.getClickState(), 0);
        assertTrue(events.contains(1f));

        // An all-zero bitmap holds no face, so tracking is lost.
        mouSense.processStillImage(Bitmap.createBitmap(Faces.WIDTH, Faces.HEIGHT, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mouSense.isTracked());
    }

    @Test
    public void refusesWrongStillImages() throws Exception {
        // Both null and an alpha-only bitmap are refused with IllegalArgumentException.
        for (Bitmap bitmap : new Bitmap[] {null, Bitmap.createBitmap(4, 4, Bitmap.Config.ALPHA_8)}) {
            try {
                mouSense.processStillImage(bitmap);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        Faces.camera(80, 60, false);
        // Once the camera runs, still images are refused even when they are valid.
        mouSense.start();
        try {
            mouSense.processStillImage(Faces.bitmap(80, 60, false, Bitmap.Config.ARGB_8888));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void tracksTheCamera() throws Exception {
        final BlockingQueue<PointF> positions = new LinkedBlockingQueue<>();
        mouSense.setOnCursorPositionChangedListener(positions::add);
        Faces.camera(40, 60, false);
        mouSense.start();
        assertTrue(mouSense.isStarted());
        // Face at x 40 gives x 600, as traced in processesStillImages.
        assertEquals(600, next(positions).x, 1);
        Faces.camera(120, 60, false);
        PointF position;
        // The loop skips positions still above 250, so positions from the earlier image that
        // arrive after the file changes do not fail the check.
        do {
            position = next(positions);
        } while (position.x > 250);
        // Face at x 120 is 40 right of centre, mirrored to 40 left: 400 - 200 = 200.
        assertEquals(200, position.x, 1);
        mouSense.stop();
        assertFalse(mouSense.isStarted());
        assertEquals(MouSenseState.STOPPED, MouSense.mouSenseState);
    }

    @Test
    public void reportsFailures() throws Exception {
        final BlockingQueue<Throwable> errors = new LinkedBlockingQueue<>();
        mouSense.setOnErrorListener(errors::add);
        Faces.camera(80, 60, false);
        // A raw Pair with null width and height makes frame processing throw. The
        // NullPointerException reaches the error listener instead of the caller of start.
        mouSense.screenSize = new Pair(null, null);
        mouSense.start();
        assertTrue(next(errors) instanceof NullPointerException);
    }

    @Test
    public void failsToStartWithoutCamera() throws Exception {
        // Without the image file, start throws and the state stays INITIALIZED.
        new File(System.getenv("MOUSENSE_CAMERA")).delete();
        try {
            mouSense.start();
            fail();
        } catch (RuntimeException expected) {
        }
        assertEquals(MouSenseState.INITIALIZED, MouSense.mouSenseState);
    }

    @Test
    public void settingsChangeTheNextFrame() throws Exception {
        mouSense.setSensitivity(2);
        mouSense.setScreenSize(400, 300);
        mouSense.setClickSpeed(300);
        // Face at x 60 is 20 left of centre, mirrored to 20 right. With sensitivity 2 on a screen
        // 400 wide: 200 + 2 * 20 / 160 * 400 = 300.
        mouSense.processStillImage(Faces.bitmap(60, 60, true, Bitmap.Config.ARGB_8888));
        // a quarter of the frame right of the centre, twice as far on a screen of half the size
        assertEquals(300, mouSense.getCursorPosition().x, 1);
        // With click speed 300, the first open-mouth frame leaves the click state at 0. A second
        // open-mouth frame 300 ms later turns it to 1.
        assertEquals(0, mouSense.getClickState(), 0);
        Thread.sleep(300);
        mouSense.processStillImage(Faces.bitmap(60, 60, true, Bitmap.Config.ARGB_8888));
        assertEquals(1, mouSense.getClickState(), 0);
        // Zero sensitivity, a negative click speed and a zero screen width are each refused.
        for (Runnable refused : new Runnable[] {() -> mouSense.setSensitivity(0),
                () -> mouSense.setClickSpeed(-1), () -> mouSense.setScreenSize(0, 300)}) {
            try {
                refused.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
