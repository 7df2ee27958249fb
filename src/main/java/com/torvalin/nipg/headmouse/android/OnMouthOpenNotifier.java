/*
 * Delivers the latest Boolean value to an OnMouthOpenListener on the handler's thread.
 */
package com.torvalin.nipg.headmouse.android;

import android.os.Handler;

class OnMouthOpenNotifier extends ListenerNotifier {

    public OnMouthOpenNotifier(Handler handler) {
        super(handler);
    }

    @Override
    public void run() {
        OnMouthOpenListener listener = (OnMouthOpenListener) getListener();
        Boolean value = (Boolean) getValue();

        // Skips the call until both a listener and a value have been set.
        if (listener != null && value != null) {
            listener.onMouthOpen(value);
        }
    }
}
