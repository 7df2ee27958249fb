/*
 * Implements every SurfaceHolder callback as a no-op, so creating, resizing or destroying the
 * surface triggers no work here, and the service argument is ignored.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.view.SurfaceHolder;

final class EmptySurfaceCallback implements SurfaceHolder.Callback {

    EmptySurfaceCallback(final HeadmouseAccessibilityService service) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        return;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int f, int w, int h) {
        return;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder h) {
        return;
    }
}
