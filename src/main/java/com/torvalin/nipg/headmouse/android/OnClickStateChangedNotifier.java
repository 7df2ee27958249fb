/*
 * When run, passes the stored Float value to the current click listener, and skips the call while
 * either the listener or the value is null.
 */
package com.torvalin.nipg.headmouse.android;

import android.os.Handler;

class OnClickStateChangedNotifier extends ListenerNotifier {
	public OnClickStateChangedNotifier(Handler handler) {
		super(handler);
	}

	@Override
	public void run() {
		final OnClickStateChangedListener listener = (OnClickStateChangedListener) getListener();
		final Float value = (Float) getValue();
		if (listener != null && value != null)
			listener.onClickStateChanged(value);
	}
}
