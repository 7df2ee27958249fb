package com.torvalin.nipg.mousense.android.accessibility;

import android.preference.PreferenceManager;

/**
 * A task that only has package access. Used to update the sensitivity
 * factor used during cursor position update event processing.
 */
final class SensitivityUpdater implements Runnable {

	private HeadMousePrefsListener preferenceListener;

	SensitivityUpdater(final HeadMousePrefsListener preferenceListener) {
		this.preferenceListener = preferenceListener;
	}

	@Override
	public void run() {
		// The stored value is read again when the task runs, so queued updates all apply the
		// latest value. The task is skipped when no MouSense instance exists.
		if (preferenceListener.service.mouSense != null) {
			preferenceListener.service.mouSense
					.setSensitivity(preferenceListener.service
							.loadSensitivity(PreferenceManager
									.getDefaultSharedPreferences(preferenceListener.service)));
		}
	}
}
