package com.torvalin.nipg.mousense.android.accessibility;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import hu.elte.nipg.mousense.accessibility.R;

/**
 * Loads the same mouse_settings_preferences resource as
 * SettingsActivity$HeadmousePreferencesFragment.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity$MouseSettingsPreferencesFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.mouse_settings_preferences);
	}

}
