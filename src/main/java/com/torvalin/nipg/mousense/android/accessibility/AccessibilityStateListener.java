package com.torvalin.nipg.mousense.android.accessibility;

import android.os.RemoteException;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.lanberio.trace.BugReport;

/**
 * A listener implementation that monitors the accessibility
 * state, which is managed from the system settings menu.
 * <p/>
 * When accessibility is turned off, the service is torn down. When it
 * is turned on while the HeadMouse service is connected, the SDK is
 * initialized again.
 */
final class AccessibilityStateListener implements AccessibilityManager.AccessibilityStateChangeListener {

    private HeadmouseAccessibilityService service;

    AccessibilityStateListener(final HeadmouseAccessibilityService service) {
        this.service = service;
    }

    @Override
    public void onAccessibilityStateChanged(final boolean enabled) {

        Log.d("HMP1", "AccStateChanged: " + Boolean.toString(enabled));

        // Disabling always tears down. Enabling re-initializes only while the HeadMouse binder is
        // connected; otherwise initialization waits for onServiceConnected.
        if (!enabled) {
            try {
                service.tearDown();
            } catch (RemoteException e) {
                // Remote failures are reported and not rethrown, so the callback always returns
                // normally.
                BugReport.report(e);
            }

        } else if (service.headMouseService != null) {
            try {
                HeadmouseAccessibilityService.attachOverlay(service);
            } catch (RemoteException e) {
                BugReport.report(e);
            }
        }
    }
}
