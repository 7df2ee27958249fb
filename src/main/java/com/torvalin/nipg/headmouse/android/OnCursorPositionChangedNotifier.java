/*
 * When run, casts the stored value to PointF and hands it to the current cursor listener; nothing
 * is called while either the listener or the value is null.
 */
package com.torvalin.nipg.headmouse.android;

import android.graphics.PointF;
import android.os.Handler;

class OnCursorPositionChangedNotifier extends ListenerNotifier {
	public OnCursorPositionChangedNotifier(Handler handler) {
		super(handler);
	}

	@Override
	public void run() {
		final OnCursorPositionChangedListener listener = (OnCursorPositionChangedListener) getListener();
		final Object value = getValue();
		if (listener != null && value != null)
			listener.onCursorPositionChanged((PointF)value);
	}
}
