/*
 * Tests HeadmouseAccessibilityService on a fake screen 320 by 470. The screen has a root layout
 * with a clickable button on the left half and an edit field on the right half of the band from y
 * 200 to 300, and a scrollable list below it down to 470. Every node logs the actions performed on
 * it into the actions queue. setUp starts the head mouse service and turns accessibility on
 * through Phone, with the face at (120, 64). tearDown destroys both services and resets Phone.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import static com.torvalin.nipg.mousense.android.accessibility.Phone.idle;
import static com.torvalin.nipg.mousense.android.accessibility.Phone.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.torvalin.nipg.headmouse.android.Faces;

import hu.elte.nipg.mousense.accessibility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> actions = new LinkedBlockingQueue<>();
    private HeadMouseService headMouse;
    private HeadmouseAccessibilityService service;
    private AccessibilityNodeInfo list;

    /** A node of the active window that logs the actions performed on it. */
    private AccessibilityNodeInfo node(final String name, String className, Rect bounds, boolean clickable) {
        final AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setBoundsInScreen(bounds);
        node.setClickable(clickable);
        node.setEnabled(true);
        node.setVisibleToUser(true);
        // Each entry reads "name action", plus " X Y" when arguments are given; for example, a
        // click at (80, 250) on the button logs "button 16 80 250".
        shadowOf(node).setOnPerformActionListener((action, args) -> actions.add(name + " " + action
                + (args == null ? "" : " " + args.getInt("X") + " " + args.getInt("Y"))));
        return node;
    }

    @Before
    public void setUp() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.click_speed_key), 100).commit();
        final AccessibilityNodeInfo root = node("root", "android.widget.FrameLayout", new Rect(0, 0, 320, 470), false);
        shadowOf(root).addChild(node("button", "android.widget.Button", new Rect(0, 200, 160, 300), true));
        shadowOf(root).addChild(node("edit", "android.widget.EditText", new Rect(160, 200, 320, 300), true));
        list = node("list", "android.widget.ListView", new Rect(0, 300, 320, 470), false);
        list.setScrollable(true);
        list.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        shadowOf(root).addChild(list);
        Faces.camera(120, 64, false);
        headMouse = Phone.headMouseService();
        service = Phone.turnOnAccessibility(root);
    }

    @After
    public void tearDown() throws Exception {
        service.onDestroy();
        headMouse.onDestroy();
        Phone.reset();
    }

    private List<View> windows() {
        return Phone.windows(service);
    }

    @Test
    public void attachesTheOverlayAndFollowsTheHead() throws Exception {
        assertTrue(windows().contains(service.panelView) && windows().contains(service.surfaceView));
        // The service registers exactly one listener of each kind with the head mouse service.
        assertEquals(1, headMouse.cursorPositionListeners.getCount());
        assertEquals(1, headMouse.clickStateListeners.getCount());
        assertEquals(1, headMouse.mirrorImageListeners.getCount());
        Phone.await(() -> service.cursorPosition.get() != null);
        // Face at x 120 is 40 right of the 80 centre, mirrored to 40 left on a 320-wide screen:
        // 160 - 40 / 160 * 320 = 80.
        assertEquals(80, service.cursorPosition.get().x, 1);
        // A first position can come before the overlay shows; a move is drawn once it does.
        Faces.camera(110, 64, false);
        Phone.await(() -> ((Phone.Display) service.surfaceHolder).frames.get() > 0);
        // The list is the only scrollable node, so there is one scroll region.
        assertEquals(1, service.scrollRegions.size());
    }

    @Test
    public void destroyedBeforeTheHeadMouseServiceConnects() {
        // This instance is separate from the one Phone set up, and it is destroyed before its
        // connection to the head mouse service completes.
        final HeadmouseAccessibilityService early = Robolectric.setupService(HeadmouseAccessibilityService.class);
        early.onServiceConnected();
        early.onDestroy();
        // Even so, onDestroy must unbind the connection it opened.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size() > 0);
    }

    @Test
    public void clicksWhatLiesUnderTheCursor() throws Exception {
        Phone.await(() -> service.cursorPosition.get() != null);
        Faces.camera(120, 64, true);
        // y traced: the face is 4 below the centre at 60, so y = 235 + 4 / 120 * 470, about 250.7.
        // The point (80, 250) lies on the button, and 16 is ACTION_CLICK.
        assertEquals("button 16 80 250", next(actions));
    }

    @Test
    public void clicksPanelButtonsAndScrollAreas() throws Exception {
        final int[][] buttons = {{R.id.back_btn, AccessibilityService.GLOBAL_ACTION_BACK},
                {R.id.home_btn, AccessibilityService.GLOBAL_ACTION_HOME},
                {R.id.recent_btn, AccessibilityService.GLOBAL_ACTION_RECENTS},
                {R.id.notif_btn, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS}};
        for (int[] button : buttons) {
            clickOn(service.panelView.findViewById(button[0]));
            // Each panel button's click is checked against the last global action performed.
            assertEquals(button[1], (int) shadowOf(service).getGlobalActionsPerformed().get(shadowOf(service).getGlobalActionsPerformed().size() - 1));
        }
        clickOn(service.panelView.findViewById(R.id.exit_btn));
        // The exit button opens the accessibility settings.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(service).getNextStartedActivity().getAction());
        final View panel = service.panelView.findViewById(R.id.full_panel);
        clickOn(service.panelView.findViewById(R.id.panel_btn));
        // Idling for a second lets the panel's slide finish. Afterwards the panel is shifted by
        // the control panel's height.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(service.panelView.findViewById(R.id.ctrl_panel).getHeight(), panel.getTranslationY(), 0.5);

        // (300, 450) lies on the list, which is scrollable but not clickable, so the click becomes
        // a forward scroll.
        service.dispatchClickAt(300, 450);
        assertEquals("list " + AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, actions.poll());
    }

    private void clickOn(View button) {
        final int[] xy = new int[2];
        button.getLocationOnScreen(xy);
        // Clicks the centre of the view as placed on screen, then runs the pending work.
        service.dispatchClickAt(xy[0] + button.getWidth() / 2, xy[1] + button.getHeight() / 2);
        idle();
    }

    @Test
    public void editFieldsCheckDasher() {
        // (240, 250) lies on the edit field. Before installDasher is called, this click posts one
        // notification.
        service.dispatchClickAt(240, 250);
        final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertNotNull(shadowOf(notifications).getNotification(0));
        Phone.installDasher(true, true);
        service.dispatchClickAt(240, 250);
        // After Phone.installDasher(true, true), the same click sends the CLICK broadcast as the
        // first broadcast recorded, and the field receives no action.
        assertEquals("com.torvalin.nipg.mousense.accessibility.CLICK",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(actions.isEmpty());
    }

    @Test
    public void facePreviewPreferenceRegistersTheMirrorImageListener() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_face_preview", false).commit();
        // With the preview off, the mirror image listener field is left null; turning the preview
        // on registers one listener.
        assertNull(headMouse.mirrorImageListeners);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_face_preview", true).commit();
        assertEquals(1, headMouse.mirrorImageListeners.getCount());
    }

    @Test
    public void dasherHidesThePanel() {
        // Dasher's created and destroyed broadcasts hide and restore the panel together with its
        // scroll regions.
        context.sendBroadcast(new Intent("dasher.android.CREATED"));
        idle();
        assertEquals(View.GONE, service.panelView.getVisibility());
        assertTrue(service.scrollRegions.isEmpty());
        context.sendBroadcast(new Intent("dasher.android.DESTROYED"));
        idle();
        assertEquals(View.VISIBLE, service.panelView.getVisibility());
        assertEquals(1, service.scrollRegions.size());
    }

    @Test
    public void followsTheAccessibilityStateAndSystemWindows() throws Exception {
        final AccessibilityManager manager = (AccessibilityManager) service.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Turning accessibility off removes the panel and drops the tracker; turning it back on
        // restores both.
        shadowOf(manager).setEnabled(false);
        idle();
        assertFalse(windows().contains(service.panelView));
        assertNull(headMouse.mouSense);
        shadowOf(manager).setEnabled(true);
        idle();
        assertTrue(windows().contains(service.panelView));
        assertTrue(headMouse.mouSense.isStarted());

        final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.systemui");
        // A system UI window change sets systemUiPending. After a new face frame, the flag clears,
        // the overlay shows again, and the cursor surface is the last window, on top.
        service.onAccessibilityEvent(event);
        Faces.camera(60, 64, false);
        Phone.await(() -> !service.systemUiPending.get());
        idle();
        assertTrue(service.overlayShown.get());
        assertEquals(service.surfaceView, windows().get(windows().size() - 1));
    }
}
