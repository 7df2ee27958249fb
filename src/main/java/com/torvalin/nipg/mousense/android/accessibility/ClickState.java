package com.torvalin.nipg.mousense.android.accessibility;

public final class ClickState {
	
	/**
	 * ClickStateListener compares against this with ==, so the sender must send exactly this
	 * value.
	 */
	static float PRESSED_VALUE = 1; /* Value sent if pointer is "down" */
	static float RELEASED_VALUE = 0; /* Value sent if pointer is "up" */
	

}
