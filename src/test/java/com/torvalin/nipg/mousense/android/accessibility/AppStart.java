/*
 * Runs the whole app once under Robolectric and narrates it on standard output with a [MouSense]
 * prefix. It covers the settings activity on the first and a later launch, the accessibility
 * overlay on a fake screen, and a scripted series of head moves and mouth openings. Head moves are
 * made by rewriting the face image the camera reads, steering it until the cursor sits on a
 * target. watch polls the phone every 40 ms and prints only what changed, using counters and an
 * identity set to remember what it already printed.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Rect;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.torvalin.nipg.headmouse.android.Faces;

import hu.elte.nipg.mousense.accessibility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Starts the app as a phone would, with the camera stand-in's image from MOUSENSE_CAMERA, prints
 * what the user sees, and ends by itself. Not part of the tests: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Context context = RuntimeEnvironment.getApplication();
    private HeadmouseAccessibilityService service;
    /**
     * The face starts at the frame centre, (80, 60).
     */
    private float faceX = Faces.WIDTH / 2f, faceY = Faces.HEIGHT / 2f;
    /**
     * The first value lies off screen, so the first real cursor position is far enough from it to
     * be printed.
     */
    private PointF shownCursor = new PointF(-100, -100);
    private final Set<Notification> notifications = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Counts of the global actions and broadcasts already printed; watch continues from these
     * indices.
     */
    private int actions, broadcasts;

    private static void say(String line) {
        System.out.println("[MouSense] " + line);
    }

    /** A node of the screen under the overlay, which tells what is done to it. */
    private static AccessibilityNodeInfo node(final String name, String className, Rect bounds) {
        final AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(name);
        node.setBoundsInScreen(bounds);
        node.setEnabled(true);
        node.setVisibleToUser(true);
        shadowOf(node).setOnPerformActionListener((action, args) -> {
            // Clicks are reported with their X and Y, and every other action is reported as a
            // forward scroll. Returning true marks the action as performed.
            say(action == AccessibilityNodeInfo.ACTION_CLICK ? "click: " + name + " clicked at ("
                    + args.getInt("X") + ", " + args.getInt("Y") + ")" : "scroll: " + name + " scrolled forward");
            return true;
        });
        return node;
    }

    @Test
    public void start() throws Exception {
        // With -Dmousense.camera.own=true, the image already named by MOUSENSE_CAMERA is used
        // unchanged. Otherwise a centred face with a closed mouth is written.
        final boolean ownImage = Boolean.getBoolean("mousense.camera.own");
        if (!ownImage)
            Faces.camera(Faces.WIDTH / 2, Faces.HEIGHT / 2, false);
        say("camera image: " + System.getenv("MOUSENSE_CAMERA"));
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Bug reports are turned on only when a report server address is given.
        if (System.getProperty("trace.url") != null) {
            prefs.edit().putBoolean("bug_report", true).commit();
            say("bug reports on, sent to " + System.getProperty("trace.url"));
        }

        // The first launch is expected to start another activity and show a toast, and both are
        // printed.
        Robolectric.buildActivity(SettingsActivity.class).create();
        say("launcher, first run: SettingsActivity opened " + shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getAction() + ", toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        // setup takes the activity through its full start, so its list of headers is filled.
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final StringBuilder headers = new StringBuilder();
        for (int i = 0; i < settings.getListAdapter().getCount(); i++)
            headers.append(" [").append(((PreferenceActivity.Header) settings.getListAdapter().getItem(i)).title).append(']');
        say("launcher, next run: SettingsActivity shows" + headers);

        final AccessibilityNodeInfo root = node("screen", "android.widget.FrameLayout", new Rect(0, 0, 320, 470));
        final AccessibilityNodeInfo button = node("OK button", "android.widget.Button", new Rect(20, 160, 150, 240));
        button.setClickable(true);
        final AccessibilityNodeInfo edit = node("text field", "android.widget.EditText", new Rect(170, 160, 300, 240));
        edit.setClickable(true);
        final AccessibilityNodeInfo list = node("list", "android.widget.ListView", new Rect(0, 260, 320, 470));
        list.setScrollable(true);
        list.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        for (AccessibilityNodeInfo child : new AccessibilityNodeInfo[] {button, edit, list})
            shadowOf(root).addChild(child);
        final HeadMouseService headMouse = Phone.headMouseService();
        service = Phone.turnOnAccessibility(root);
        say("accessibility service turned on");
        for (View window : Phone.windows(service))
            say("window attached: " + describe(window));

        if (ownImage) {
            // With an own image the head is not steered; the phone just runs for ten seconds.
            watch(10000);
        } else {
            // the user sets a higher sensitivity in the mouse settings, to reach the screen's edges
            prefs.edit().putInt(context.getString(R.string.mouse_sensitivity_key), 20).commit();
            say("mouse sensitivity set to 2.0");
            // The targets are, in order: the OK button, the list (a scroll), the text field, and
            // then the panel's back button.
            clickAt(85, 200);
            clickAt(300, 450);
            clickAt(235, 200);
            final int[] xy = new int[2];
            final View back = service.panelView.findViewById(R.id.back_btn);
            back.getLocationOnScreen(xy);
            clickAt(xy[0] + back.getWidth() / 2, xy[1] + back.getHeight() / 2);
        }
        service.onDestroy();
        headMouse.onDestroy();
        prefs.edit().putBoolean("bug_report", false).commit();
        // The last line reports whether the head mouse service dropped its tracker after both
        // services were destroyed.
        say("accessibility service turned off; tracking " + (headMouse.mouSense == null ? "stopped" : "running"));
    }

    private String describe(View window) {
        if (window == service.surfaceView)
            return "SurfaceView (the cursor overlay)";
        if (window != service.panelView)
            return window.getClass().getSimpleName();
        final StringBuilder buttons = new StringBuilder();
        for (int id : new int[] {R.id.panel_btn, R.id.exit_btn, R.id.back_btn, R.id.home_btn, R.id.recent_btn, R.id.notif_btn})
            buttons.append(" [").append(((Button) window.findViewById(id)).getText()).append(']');
        return "panel" + buttons;
    }

    /** Moves the head until the cursor is on the point, then holds the mouth open for a click. */
    private void clickAt(int x, int y) throws Exception {
        say("moving the head towards (" + x + ", " + y + ")");
        // At most 40 steps of at least 120 ms each; the loop stops early once the cursor is within
        // 4 pixels of the target on both axes.
        for (int i = 0; i < 40; i++) {
            final PointF cursor = service.cursorPosition.get();
            if (cursor != null && Math.abs(cursor.x - x) < 4 && Math.abs(cursor.y - y) < 4)
                break;
            if (cursor != null) {
                // a mirror: the head moves left for the cursor to move right
                faceX = Math.max(0, Math.min(Faces.WIDTH, faceX - (x - cursor.x) * Faces.WIDTH / 320f / 3));
                // y is not mirrored: a cursor 30 pixels above the target moves the face down by 30
                // * 120 / 470 / 3, about 2.6 pixels.
                faceY = Math.max(0, Math.min(Faces.HEIGHT, faceY + (y - cursor.y) * Faces.HEIGHT / 470f / 3));
                Faces.camera(Math.round(faceX), Math.round(faceY), false);
            }
            watch(120);
        }
        say("opening the mouth");
        // The mouth is held open for 1.5 s to make the click, then closed for 0.3 s before the
        // next target.
        Faces.camera(Math.round(faceX), Math.round(faceY), true);
        watch(1500);
        Faces.camera(Math.round(faceX), Math.round(faceY), false);
        watch(300);
    }

    /** Runs the phone for a while, and prints what changes on its screen. */
    private void watch(long millis) throws Exception {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sleeps 40 ms between polls until the time runs out.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(40)) {
            Phone.idle();
            final PointF cursor = service.cursorPosition.get();
            // Moves of less than 3 pixels from the last printed position are not printed.
            if (cursor != null && Math.hypot(cursor.x - shownCursor.x, cursor.y - shownCursor.y) >= 3) {
                shownCursor = cursor;
                say("cursor at (" + Math.round(cursor.x) + ", " + Math.round(cursor.y) + "), "
                        + ((Phone.Display) service.surfaceHolder).frames.get() + " frames drawn");
            }
            final List<Integer> performed = shadowOf(service).getGlobalActionsPerformed();
            for (; actions < performed.size(); actions++)
                say("click: global action " + new String[] {"", "back", "home", "recents", "notifications"}[performed.get(actions)]);
            // The identity set remembers printed notifications, so each one is printed once.
            for (Notification notification : shadowOf(manager).getAllNotifications())
                if (notifications.add(notification))
                    say("notification \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\"");
            final List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            for (; broadcasts < sent.size(); broadcasts++)
                say("broadcast " + sent.get(broadcasts).getAction());
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // printed once.
            final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null)
                say("click: opened " + started.getAction());
        }
    }
}
