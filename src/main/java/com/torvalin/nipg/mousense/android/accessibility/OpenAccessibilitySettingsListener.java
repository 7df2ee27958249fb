package com.torvalin.nipg.mousense.android.accessibility;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Button click event listener implementation that leads the user into
 * an activity such that he may configure accessibility services on the
 * system.
 * <p/>
 * Has package access modifiers, and visibility of internals is concerned
 * only by reference.
 */
final class OpenAccessibilitySettingsListener implements View.OnClickListener {

	private HeadmouseAccessibilityService service;

	OpenAccessibilitySettingsListener(final HeadmouseAccessibilityService service) {
		this.service = service;
	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		// setFlags replaces all existing flags. Starting an activity from a service context needs
		// the new-task flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		service.startActivity(intent);
	}
}
