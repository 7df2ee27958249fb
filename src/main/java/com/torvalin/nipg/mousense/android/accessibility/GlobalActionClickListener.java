package com.torvalin.nipg.mousense.android.accessibility;

import android.view.View;

/**
 * Event handler for receiving events on the various global actions.
 * <p/>
 * Has package access modifiers, and visibility of internals is concerned
 * only by reference.
 */
final class GlobalActionClickListener implements View.OnClickListener {

	private HeadmouseAccessibilityService service;
	private int action;

	/**
	 * action is passed unchanged to performGlobalAction, so it must be one of the
	 * AccessibilityService GLOBAL_ACTION constants.
	 */
	GlobalActionClickListener(final HeadmouseAccessibilityService service,
							   			   final int action) {
		this.service = service;
		this.action = action;
	}

	@Override
	public void onClick(final View v) {
		service.performGlobalAction(action);
	}
}
