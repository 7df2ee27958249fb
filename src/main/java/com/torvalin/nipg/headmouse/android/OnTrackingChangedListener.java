package com.torvalin.nipg.headmouse.android;

/**
 * Receives tracking changes from OnTrackingChangedNotifier on the thread of its handler.
 */
public interface OnTrackingChangedListener {

    void onTrackingChanged(boolean tracking);
}
