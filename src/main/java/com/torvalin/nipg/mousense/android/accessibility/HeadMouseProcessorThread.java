/*
 * A named HandlerThread that also acts as the HeadMouse SDK listener, forwarding click states,
 * cursor positions, mirror images and tracking changes to the matching dispatchers on the
 * HeadMouseService. Each forward is skipped while that dispatcher field on the service is null.
 * SDK errors are wrapped in a RuntimeException for the bug reporter and also logged.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.HandlerThread;
import android.util.Log;

import com.torvalin.nipg.headmouse.android.OnClickStateChangedListener;
import com.torvalin.nipg.headmouse.android.OnCursorPositionChangedListener;
import com.torvalin.nipg.headmouse.android.OnErrorListener;
import com.torvalin.nipg.headmouse.android.OnMirrorImageChangedListener;
import com.torvalin.nipg.headmouse.android.OnTrackingChangedListener;
import com.lanberio.trace.BugReport;

/**
 * HeadMouse SDK event callback processor. Implements {@link OnClickStateChangedListener},
 * {@link OnCursorPositionChangedListener}, {@link OnErrorListener},
 * {@link OnMirrorImageChangedListener} and {@link OnTrackingChangedListener}.
 */
final class HeadMouseProcessorThread extends HandlerThread implements
        OnClickStateChangedListener,
        OnCursorPositionChangedListener,
        OnErrorListener,
        OnMirrorImageChangedListener,
        OnTrackingChangedListener {

    private HeadMouseService service;

    public HeadMouseProcessorThread(final HeadMouseService service) {
        super("headmouse_processor_thread");
        this.service = service;
    }

    @Override
    public void onClickStateChanged(final float clickState) {
        // The click state is boxed as a Float for the ClickStateDispatcher, where a listener
        // returning true stops delivery to the remaining listeners, and listeners with a dead
        // process are dropped.
        if (service.clickStateListeners != null) {
            service.clickStateListeners.dispatchClickState(Float.valueOf(clickState));
        }
    }

    @Override
    public void onCursorPositionChanged(final PointF position) {
        if (service.cursorPositionListeners != null) {
            service.cursorPositionListeners.dispatchCursorPosition(position);
        }
    }

    /**
     * Wrapping keeps the SDK's throwable as the cause of the reported exception, while the log
     * entry gets the original.
     */
    @Override
    public void onError(final Throwable e) {
        // simple proxy
        BugReport.report(new RuntimeException(e));
        Log.e("HMP1", "HeadMouse SDK error", e);
    }

    @Override
    public void onMirrorImageChanged(final Bitmap mirrorImage) {
        if (service.mirrorImageListeners != null) {
            service.mirrorImageListeners.broadcastMirrorImage(mirrorImage);
        }
    }

    @Override
    public void onTrackingChanged(final boolean isTracking) {
        if (service.trackingListeners != null) {
            service.trackingListeners.dispatchTrackingChanged(Boolean.valueOf(isTracking));
        }
    }
}
