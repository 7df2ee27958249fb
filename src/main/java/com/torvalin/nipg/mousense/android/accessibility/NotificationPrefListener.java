package com.torvalin.nipg.mousense.android.accessibility;

import android.content.SharedPreferences;

import com.lanberio.trace.AccessibilityStatusProbe;

/**
 * Listens to changes to status bar notification preferences.
 * <p/>
 * Has package access modifiers and visibility of internals only by reference.
 */
final class NotificationPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private HeadmouseApplication application;

    NotificationPrefListener(final HeadmouseApplication application) {
        this.application = application;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
                                          final String key) {

        // The key match ignores case, and the status is probed again on every matching change.
        if (key.compareToIgnoreCase("enable_notifications") == 0) {
            final InstallStatus newStatus = AccessibilityStatusProbe.getStatus(application);
            // applyStatus is called only when the probed status differs, but the stored status
            // is updated every time.
            if (newStatus != application.status) {
                application.applyStatus(newStatus);
            }
            application.status = newStatus;
        }
    }
}
