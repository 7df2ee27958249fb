/*
 * Binder callback that stores each reported click state on the service and turns a press into a
 * click at the cursor position.
 */
package com.torvalin.nipg.mousense.android.accessibility;

class ClickStateListener extends IClickStateChangedListener.Stub {
	
	private HeadmouseAccessibilityService service;
	
	ClickStateListener(HeadmouseAccessibilityService service) {
		this.service = service;
	}

	@Override
	public boolean onClickStateChanged(float clickState) {
		service.clickState = clickState;
		boolean consumed = false; // Don't consume the event by default
		// Only a value of exactly 1 counts as a press. A value of 0, or any other value, just
		// updates clickState, and the method returns false.
		if (service.clickState == ClickState.PRESSED_VALUE) {
			service.dispatchClickAt((int) service.cursorPosition.get().x, 
					(int) service.cursorPosition.get().y);
			consumed = true;
		}
		return consumed;
	}

}
