/*
 * Preference screen whose headers depend on the input method's install status and which, on first
 * launch, sends the user to accessibility settings. onBuildHeaders probes the status, loads the
 * matching header resource and records the status; onResume probes again and rebuilds the headers
 * only if the status changed. The first-run branch in onCreate finishes the activity on that run.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.lanberio.trace.AccessibilityStatusProbe;

import hu.elte.nipg.mousense.accessibility.R;

import java.util.List;

/**
 * Lists a task for setting the controlling input method
 */
public class SettingsActivity extends PreferenceActivity {
    /**
     * Sets up the header fragments depending on the status of the Dasher
     * input method. Rebuilt on resume when that status changes.
     */
    @Override
    public void onBuildHeaders(List<Header> target) {
        this.status = AccessibilityStatusProbe.getStatus(this);
        // UNKNOWN has no case, so no header resource is loaded for it.
        switch (this.status) {
        case OK:
            this.loadHeadersFromResource(
                    R.xml.preference_headers_input_method_settings, target);
            break;
        case INSTALLED_NOT_ENABLED:
        	this.loadHeadersFromResource(
                    R.xml.preference_headers_enable_input_method, target);
            break;
        case INSTALLED_NOT_DEFAULT:
            this.loadHeadersFromResource(
                    R.xml.preference_headers_set_input_method_as_default,
                    target);
            break;
        case NOT_INSTALLED:
            this.loadHeadersFromResource(
                    R.xml.preference_headers_install_input_method, target);
            break;
        }

        super.onBuildHeaders(target);
    }

    /**
     * On the first run, opens the accessibility settings if the head mouse
     * accessibility service is not enabled yet, then finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        final String KEY = "com.torvalin.nipg.mousense.android.accessibility.PREF_FIRST_RUN";

        // A missing key reads as true, so the first launch, and any launch after preferences are
        // cleared, takes this branch.
        if (prefs.getBoolean(KEY, true)) {
        	ComponentName expectedComponentName = new ComponentName(this, HeadmouseAccessibilityService.class.getName());
        	AccessibilityManager accessibilityManager = (AccessibilityManager) this.getSystemService(ACCESSIBILITY_SERVICE); 
	    	// Integer.MAX_VALUE as the feedback mask sets every feedback-type bit, so enabled
	    	// services are listed whatever feedback they give.
	    	List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(Integer.MAX_VALUE);
	    	boolean enabled = false;
	    	for (AccessibilityServiceInfo enabledService : enabledServices) {
	    		// Service ids are flattened component names, so unflattening them and comparing
	    		// with this app's service component finds it.
	    		if(expectedComponentName.equals(ComponentName.unflattenFromString(enabledService.getId()))){
	    			enabled = true;
	    			break;
	    		}
	    	}
	    	if(!enabled){
	    	final Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	    			  | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
	    			  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            Toast.makeText(
                    this,
                    this.getString(R.string.toast_first_time_enable_accessibility),
                    Toast.LENGTH_SHORT).show(); }
            // The activity finishes on the first run even when the service is already enabled;
            // finish does not return, so the flag is still written, and commit writes it
            // synchronously.
            this.finish();
            prefs.edit().putBoolean(KEY, false).commit();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        InstallStatus currentStatus = AccessibilityStatusProbe.getStatus(this);
        // invalidateHeaders makes the activity call onBuildHeaders again, which loads the header
        // resource for the new status.
        if (currentStatus != status)
            this.invalidateHeaders();
        status = currentStatus;
    }

    /**
     * Starts as UNKNOWN until onBuildHeaders or onResume records a probed status.
     */
    private InstallStatus status = InstallStatus.UNKNOWN;

    @SuppressWarnings("deprecation")
    public static class HeadmousePreferencesFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.mouse_settings_preferences);
        }
    }

    /**
     * Loads the same mouse_settings_preferences resource as
     * HeadmousePreferencesFragment.
     */
    @SuppressWarnings("deprecation")
    public static class MouseSettingsPreferencesFragment extends PreferenceFragment {
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		addPreferencesFromResource(R.xml.mouse_settings_preferences);
    	}

    }
}
