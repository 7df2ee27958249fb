package com.torvalin.nipg.mousense.android.accessibility;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A task that only has package access. Used to update the click speed
 * used during click intensity processing.
 */
final class ClickSpeedUpdater implements Runnable {

	private HeadMousePrefsListener preferenceListener;

	ClickSpeedUpdater(final HeadMousePrefsListener preferenceListener) {
		this.preferenceListener = preferenceListener;
	}

	@Override
	public void run() {

		// The task does nothing when no MouSense instance exists.
		if (preferenceListener.service.mouSense != null) {

			final SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(preferenceListener.service);

			// When the key has no stored value, defaultClickSpeed is used.
			final int clickSpeed = sharedPrefs.getInt(
					preferenceListener.service.clickSpeedKey,
					preferenceListener.service.defaultClickSpeed);

			preferenceListener.service.mouSense.setClickSpeed(clickSpeed);
		}
	}
}
