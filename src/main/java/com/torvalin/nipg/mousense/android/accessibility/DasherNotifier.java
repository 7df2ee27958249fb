/*
 * Posts and cancels status-bar notifications that guide the user to install, enable, or make
 * default a particular input method package. A single shared instance is created lazily from any
 * Context and keeps the application context. Its constructor registers an InputMethodObserver on
 * secure settings, which posts or cancels the make-default notification, and a
 * NotificationPreferenceListener, which sets notificationsEnabled and cancels all three
 * notifications when the user turns them off. The show methods check that flag and use fixed
 * notification IDs 0, 1 and 2, which the cancel methods reuse.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import hu.elte.nipg.mousense.accessibility.R;

/**
 * A singleton class managing Dasher installation-related notifications
 */
public final class DasherNotifier {
    // singleton
    private static DasherNotifier instance;

    /**
     * Dedicated monitor so that concurrent first calls to getInstance create only one instance.
     */
    private static final Object lock = new Object();

    /**
     * Initialize the instance if necessary
     * 
     * @param context
     *            required for initialization
     * @return the instance
     */
    public static DasherNotifier getInstance(Context context) {
        // Only the null check and construction are guarded; once set, instance is never
        // reassigned, so every later call returns the same object and ignores its Context
        // argument.
        synchronized (DasherNotifier.lock) {
            if (DasherNotifier.instance == null)
                DasherNotifier.instance = new DasherNotifier(context);
        }

        return DasherNotifier.instance;
    }

    /**
     * Package-visible so InputMethodObserver and NotificationPreferenceListener can reach system
     * services and preferences through it.
     */
    final Context context;
    private final NotificationManager notificationManager;
    /**
     * Held in a field because SharedPreferences keeps change listeners only weakly; without this
     * reference the listener could be garbage-collected and stop receiving changes.
     */
    private final OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Starts true, so notifications are posted before any preference change is seen; only
     * NotificationPreferenceListener updates it, and only when the enable_notifications key
     * changes.
     */
    boolean notificationsEnabled = true;
    private final ContentObserver settingsObserver;

    private DasherNotifier(Context context) {
        this.preferenceListener = new NotificationPreferenceListener(this);

        // Keeps the application context so the long-lived singleton does not hold on to the
        // caller's context, which may be an activity.
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The main-looper handler makes the observer's onChange run on the main thread.
        this.settingsObserver = new InputMethodObserver(this, new Handler(this.context.getMainLooper()));
       
        this.context.getContentResolver().registerContentObserver(
                Settings.Secure.CONTENT_URI, true,
                this.settingsObserver);
        PreferenceManager.getDefaultSharedPreferences(this.context)
                .registerOnSharedPreferenceChangeListener(
                        this.preferenceListener);
    }

    /**
     * Specify the dasher market item if it is not installed
     */
    public final void showInstallNotification() {
        // With notifications off the call does nothing, not even cancelling a notification that is
        // already showing.
        if (this.notificationsEnabled) {
            Uri marketUri = Uri.parse("market://details?id=hu.elte.nipg.mousense.dasher.android");
            // NEW_TASK is needed because the activity is started from a notification, outside any
            // existing activity task.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Notification notification = new NotificationCompat.Builder(
                    this.context)
                    .setSmallIcon(R.drawable.ic_stat_mousense_notification)
                    .setAutoCancel(true)
                    .setContentTitle(
                            this.context.getString(R.string.notification_title_install_dasher))
                    .setContentText(
                            this.context.getString(R.string.notification_text_install_dasher))
                    .setTicker(
                            this.context.getString(R.string.notification_ticker_text_install_dasher))
                    .setContentIntent(
                            PendingIntent.getActivity(this.context, 0,
                                    marketIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT))
                    .getNotification();

            // Posting again with the same ID replaces the existing install notification instead of
            // adding a second one.
            this.notificationManager.notify(0, notification);
        }
    }

    /**
     * Specify the input method settings menu if Dasher for Android is installed
     * but not enabled
     */
    public final void showEnableNotification() {
        if (this.notificationsEnabled) {
            Intent revertIntent = new Intent(
                    Settings.ACTION_INPUT_METHOD_SETTINGS)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // All three PendingIntents use request code 0, but their intents have different
            // actions, so FLAG_UPDATE_CURRENT does not make one overwrite another.
            Notification notification = new NotificationCompat.Builder(
                    this.context)
                    .setSmallIcon(R.drawable.ic_stat_mousense_notification)
                    .setAutoCancel(true)
                    .setContentTitle(
                            this.context.getString(R.string.notification_title_enable_dasher))
                    .setContentText(
                            this.context.getString(R.string.notification_text_enable_dasher))
                    .setTicker(
                            this.context.getString(R.string.notification_ticker_text_enable_dasher))
                    .setContentIntent(
                            PendingIntent.getActivity(this.context, 0,
                                    revertIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT))
                    .getNotification();

            this.notificationManager.notify(1, notification);
        }
    }

    /**
     * Specify the system settings menu if Dasher for Android is enabled but
     * not the default input method
     */
    public final void showPrimarizeNotification() {
        if (this.notificationsEnabled) {
            Intent revertIntent = new Intent(
                    Settings.ACTION_SETTINGS)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opens the top-level system settings screen, not an input-method-specific page.
            Notification notification = new NotificationCompat.Builder(
                    this.context)
                    .setSmallIcon(R.drawable.ic_stat_mousense_notification)
                    .setAutoCancel(true)
                    .setContentTitle(
                            this.context.getString(R.string.notification_title_primarize_dasher))
                    .setContentText(
                            this.context.getString(R.string.notification_text_primarize_dasher))
                    .setTicker(
                            this.context.getString(R.string.notification_ticker_text_primarize_dasher))
                    .setContentIntent(
                            PendingIntent.getActivity(this.context, 0,
                                    revertIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT))
                    .getNotification();

            // InputMethodObserver cancels this ID again once the package becomes the default input
            // method.
            this.notificationManager.notify(2, notification);
        }
    }
    
    /**
     * Cancel a primarize Dasher notification if it was posted
     */
    public final void cancelPrimarizeNotification() {
        // Runs regardless of notificationsEnabled; cancelling an ID that is not showing has no
        // effect.
        this.notificationManager.cancel(2);
    }

    /**
     * Cancel all managed notifications
     */
    public final void cancelAllNotifications() {
        // Cancels IDs 1 and 0 here and ID 2 through cancelPrimarizeNotification;
        // NotificationPreferenceListener calls it when notifications are switched off.
        this.notificationManager.cancel(1);
        this.notificationManager.cancel(0);
        this.cancelPrimarizeNotification();
    }
}
