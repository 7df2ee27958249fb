/*
 * Calls onTrackingChanged with the latest Boolean on the handler's thread, in the same way as the
 * mouth-open notifier.
 */
package com.torvalin.nipg.headmouse.android;

import android.os.Handler;

class OnTrackingChangedNotifier extends ListenerNotifier {

    public OnTrackingChangedNotifier(Handler handler) {
        super(handler);
    }

    @Override
    public void run() {
        OnTrackingChangedListener listener = (OnTrackingChangedListener) getListener();
        Boolean value = (Boolean) getValue();

        // Nothing is called while the listener or the value is still null.
        if (listener != null && value != null) {
            listener.onTrackingChanged(value);
        }
    }
}
