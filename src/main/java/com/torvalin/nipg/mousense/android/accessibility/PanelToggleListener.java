package com.torvalin.nipg.mousense.android.accessibility;

import android.view.View;
import android.view.ViewGroup;

/**
 * A handler for click events on the extended / retracted panel button.
 * <p/>
 * Has package access modifiers, and visibility of internals is done by
 * reference.
 */
final class PanelToggleListener implements View.OnClickListener {

	private HeadmouseAccessibilityService service;

	private boolean expanded;

	PanelToggleListener(final HeadmouseAccessibilityService service) {
		this.service = service;
		// The panel starts expanded, so the first click moves it down.
		this.expanded = true;
	}

	@Override
	public void onClick(final View view) {

		final ViewGroup ctrlView = (ViewGroup) service.panelView.findViewById(hu.elte.nipg.mousense.accessibility.R.id.ctrl_panel);
		final View panel = service.panelView.findViewById(hu.elte.nipg.mousense.accessibility.R.id.full_panel);

		// The offset is the control panel height at click time. With a height of 120, the panel
		// moves down 120 and then up 120. If the height changes between clicks, the two moves no
		// longer cancel out.
		if (expanded) {
			panel.animate()
					.translationYBy(ctrlView.getHeight())
					.start();
			expanded = false;
		} else {
			panel.animate()
					.translationYBy(ctrlView.getHeight() * -1)
					.start();
			expanded = true;
		}
	}
}
