package com.torvalin.nipg.mousense.android.accessibility;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

/**
 * Helps to cancel all notifications when the user changes the settings
 */
final class NotificationPreferenceListener implements
        OnSharedPreferenceChangeListener {
    /**
     * The owning notifier. This class reads its context and writes its notificationsEnabled flag.
     */
    private DasherNotifier notifier;

    /**
     * Constructs a class instance
     * 
     * @param notifier
     *            the owning instance
     */
    NotificationPreferenceListener(DasherNotifier notifier) {
        this.notifier = notifier;
    }

    /**
     * Callback for preferences. Cancels all notifications when the user
     * disables notifications.
     */
    @Override
    public final void
            onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Keys are matched ignoring case. Every other key is ignored.
        if (key.compareToIgnoreCase("enable_notifications") == 0) {
            // Reads false when the key is absent, unlike the notifier's initial true.
            boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(
                    this.notifier.context).getBoolean("enable_notifications",
                    false);
            // Cancels only on a true-to-false change. Turning notifications back on posts nothing
            // by itself.
            if (this.notifier.notificationsEnabled && !isEnabled)
                this.notifier.cancelAllNotifications();
            this.notifier.notificationsEnabled = isEnabled;
        }
    }
}
