package com.torvalin.nipg.mousense.android.accessibility;

import android.view.View;

/**
 * A task that only has package access. Used in order to click
 * a view object on the UI thread.
 */
final class ViewClickTask implements Runnable {

	private final View view;

	/**
	 * The service argument is not kept. run calls performClick on whatever thread runs the task,
	 * so post the task to the UI thread.
	 */
	public ViewClickTask(final HeadmouseAccessibilityService service,
					   final View view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.performClick();
	}
}
