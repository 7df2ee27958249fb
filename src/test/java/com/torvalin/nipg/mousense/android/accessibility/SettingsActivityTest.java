/*
 * Drives SettingsActivity under Robolectric through three areas: the first run, the header list
 * and the mouse settings. On the first run the activity either sends the user to accessibility
 * settings or just finishes. The header list follows Dasher's install state. The mouse settings
 * use seek-bar dialogs that write sensitivity and click speed to the default shared preferences.
 * Tests that need the normal screen first set FIRST_RUN to false. Dialogs are opened by open,
 * which calls the preference's non-public onClick and idles the main looper around it.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvalin.nipg.mousense.misc.SeekbarPreference;

import hu.elte.nipg.mousense.accessibility.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Read back at the end of the first-run test with a default of true, so a false there shows
     * that the activity wrote it.
     */
    private static final String FIRST_RUN = "com.torvalin.nipg.mousense.android.accessibility.PREF_FIRST_RUN";

    @After
    public void tearDown() throws Exception {
        Phone.reset();
    }

    @Test
    public void firstRunOpensAccessibilitySettings() {
        // On a first run without the accessibility service enabled, the activity finishes itself,
        // starts accessibility settings and shows a toast.
        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(context.getString(R.string.toast_first_time_enable_accessibility), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean(FIRST_RUN, true));
    }

    @Test
    public void firstRunWithTheServiceOnOnlyFinishes() {
        // Listing HeadmouseAccessibilityService as enabled makes the first run finish without
        // starting any activity.
        final AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setComponentName(new ComponentName(context, HeadmouseAccessibilityService.class));
        shadowOf((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Arrays.asList(info));
        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static String headers(SettingsActivity activity) {
        // Joins the titles of the activity's headers in adapter order, each followed by ';', so
        // the whole list is compared as one string.
        final StringBuilder titles = new StringBuilder();
        for (int i = 0; i < activity.getListAdapter().getCount(); i++)
            titles.append(((PreferenceActivity.Header) activity.getListAdapter().getItem(i)).title).append(';');
        return titles.toString();
    }

    @Test
    public void showsTheHeadersForTheDasherStatus() {
        prefs.edit().putBoolean(FIRST_RUN, false).commit();
        final ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals("Install Dasher;Mouse settings;", headers(controller.get()));
        Phone.installDasher(true, false);
        // Pausing and resuming is what makes the activity rebuild its headers after the install;
        // idling runs any work it posted.
        controller.pause().resume();
        Phone.idle();
        assertEquals("Make Dasher the default input method;Mouse settings;", headers(controller.get()));
    }

    @Test
    public void mouseSettingsSaveTheSeekBarsOnOk() {
        prefs.edit().putBoolean(FIRST_RUN, false).commit();
        final Intent intent = new Intent(context, SettingsActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                SettingsActivity.MouseSettingsPreferencesFragment.class.getName());
        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        final PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(com.android.internal.R.id.prefs);
        final SeekbarPreference sensitivity = (SeekbarPreference) fragment.findPreference(context.getString(R.string.mouse_sensitivity_key));
        final SeekbarPreference clickSpeed = (SeekbarPreference) fragment.findPreference(context.getString(R.string.click_speed_key));
        // With nothing stored, the sensitivity summary shows 1.0, which matches a stored 10 at a
        // scale of one tenth.
        assertEquals("1.0", ((TextView) sensitivity.getView(null, new FrameLayout(activity)).findViewById(android.R.id.text1)).getText().toString());

        // the dialog opens at the stored value, and OK keeps it
        AlertDialog dialog = open(clickSpeed);
        assertEquals("1.0", ((TextView) dialog.findViewById(android.R.id.text1)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // Click speed is shown as 1.0 for a stored 1000; OK keeps the value the dialog opened
        // with.
        assertEquals(1000, prefs.getInt(context.getString(R.string.click_speed_key), 0));

        dialog = open(sensitivity);
        final SeekBar seekBar = dialog.findViewById(R.id.seekbar);
        // Progress p is stored as p + 1 and shown as a tenth of that. Progress 14 gives 15, shown
        // as 1.5, and the maximum 49 gives 50, shown as 5.0.
        assertEquals(49, seekBar.getMax());
        seekBar.setProgress(14);
        assertEquals("1.5", ((TextView) dialog.findViewById(android.R.id.text1)).getText().toString());
        // Cancel throws away the progress of 14, so the stored value stays 10.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        assertEquals(10, prefs.getInt(context.getString(R.string.mouse_sensitivity_key), 0));

        dialog = open(sensitivity);
        final SeekBar bar = dialog.findViewById(R.id.seekbar);
        final int[] xy = new int[2];
        bar.getLocationOnScreen(xy);
        final Bundle args = new Bundle();
        // The seek bar takes ACTION_CLICK with screen coordinates in X and Y. A point at the right
        // end of the track, vertically centred, moves it to the maximum of 49.
        args.putInt("X", xy[0] + bar.getWidth() - bar.getPaddingRight());
        args.putInt("Y", xy[1] + bar.getHeight() / 2);
        assertTrue(bar.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, args));
        assertEquals(49, bar.getProgress());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(50, prefs.getInt(context.getString(R.string.mouse_sensitivity_key), 0));

        // a value that is not persisted comes back when the activity is made again
        sensitivity.setPersistent(false);
        final Bundle state = new Bundle();
        sensitivity.saveHierarchyState(state);
        final Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        dialog = open(sensitivity);
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // The class loader lets the preference's own saved-state class be read back out of the
        // Parcel.
        sensitivity.restoreHierarchyState(parcel.readBundle(SeekbarPreference.class.getClassLoader()));
        assertEquals("5.0", ((TextView) sensitivity.getView(null, new FrameLayout(activity)).findViewById(android.R.id.text1)).getText().toString());
    }

    /** Taps the preference, which opens its dialog. */
    private static AlertDialog open(SeekbarPreference preference) {
        Phone.idle();
        try {
            // Preference.onClick is not public, so it is called by reflection; any failure there
            // becomes an assertion error.
            final java.lang.reflect.Method click = android.preference.Preference.class.getDeclaredMethod("onClick");
            click.setAccessible(true);
            click.invoke(preference);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Idling lets the click's posted work finish, so getDialog returns the dialog that is now
        // showing.
        Phone.idle();
        return (AlertDialog) preference.getDialog();
    }
}
