/*
 * Checks that the application keeps a status field and a single notification pointing at the next
 * step of getting Dasher ready, in step with the package, input-method and settings state that
 * Phone sets. Each test changes that state and then prompts a new check. It does so by creating
 * SettingsActivity, by announcing a change of the default input method, or by writing a
 * preference. It then reads back the intent the notification would open. tearDown clears the
 * singletons so that the next test's application builds its own.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    private final HeadmouseApplication application = (HeadmouseApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void tearDown() throws Exception {
        Phone.reset();
    }

    /** What the only notification shown opens. */
    private String shown() {
        // Fails unless exactly one notification is posted, so a stale second one left over from an
        // earlier status shows up here.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        final Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The content intent is a PendingIntent; the shadow hands back the Intent it wraps, so the
        // test compares action and data without sending it.
        final Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // Settings intents carry no data, so getDataString gives null and the string ends in "
        // null", as the expected values below show.
        return intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void notifiesTheDasherStatus() {
        // Before anything is installed, the notification opens a market details view for Dasher's
        // package.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=hu.elte.nipg.mousense.dasher.android", shown());

        Phone.installDasher(false, false);
        // Creating SettingsActivity is what prompts the new check here; the status asserted next
        // follows from it.
        Robolectric.buildActivity(SettingsActivity.class).create();
        assertEquals(InstallStatus.INSTALLED_NOT_ENABLED, application.status);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS + " null", shown());

        Phone.installDasher(true, false);
        Robolectric.buildActivity(SettingsActivity.class).create();
        // Installed and enabled but not the default input method, so the notification opens the
        // general settings screen.
        assertEquals(Settings.ACTION_SETTINGS + " null", shown());

        Phone.installDasher(true, true);
        Robolectric.buildActivity(SettingsActivity.class).create();
        assertEquals(InstallStatus.OK, application.status);
        // Once Dasher is enabled and default, the status is OK and no notification is left at all.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void followsTheDefaultInputMethod() {
        Phone.installDasher(true, false);
        // Announcing a change on the DEFAULT_INPUT_METHOD URI reaches whatever observer the
        // application registered for it, and Phone.idle runs that observer on the main looper.
        application.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD), null);
        Phone.idle();
        // The notification with id 2 is present while Dasher is enabled but not default, and
        // cancelled once it becomes default.
        assertNotNull(shadowOf(manager).getNotification(2));
        Phone.installDasher(true, true);
        application.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD), null);
        Phone.idle();
        assertNull(shadowOf(manager).getNotification(2));
    }

    @Test
    public void turningNotificationsOffCancelsThem() {
        Phone.installDasher(true, false);
        PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean("enable_notifications", false).commit();
        // probed again, and the status shows no notification while they are off
        assertEquals(InstallStatus.INSTALLED_NOT_DEFAULT, application.status);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // Even an explicit request to show the enable notification posts nothing while the
        // preference is off.
        DasherNotifier.getInstance(application).showEnableNotification();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
