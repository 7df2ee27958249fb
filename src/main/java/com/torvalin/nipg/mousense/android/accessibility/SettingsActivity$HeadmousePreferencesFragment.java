package com.torvalin.nipg.mousense.android.accessibility;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import hu.elte.nipg.mousense.accessibility.R;

/**
 * Shows the preferences from mouse_settings_preferences.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity$HeadmousePreferencesFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.mouse_settings_preferences);
    }
}
