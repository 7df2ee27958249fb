package com.torvalin.nipg.mousense.android.accessibility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;

import java.util.concurrent.Semaphore;

/**
 * Cursor rendering thread. Waits for cursor position updates and draws
 * the click circle, the scrollable regions, the cursor bitmap and the
 * optional face preview onto the overlay surface.
 * <p/>
 * Has package access modifiers only and visibility of internals is by reference.
 */
final class CursorRenderThread extends Thread {

    private final Semaphore positionSignal = new Semaphore(0);

    private HeadmouseAccessibilityService service;

    public CursorRenderThread(final HeadmouseAccessibilityService service) {
        super("accessibility_render_thread");
        this.service = service;
    }

    /**
     * Every update releases one permit, so the loop draws once per update, always at the latest
     * position. For example, 3 updates before a wakeup give 3 draws of the third position.
     */
    public void updatePosition(final PointF position) {

        service.cursorPosition.set(position);
        positionSignal.release();
    }

    @Override
    public void run() {

        try {

            // An interrupt while waiting in acquire throws and ends the loop; an interrupt between
            // frames is seen here.
            while (!Thread.interrupted()) {

                positionSignal.acquire();

                // A frame skipped here still uses up its permit, so nothing is redrawn until the
                // next update.
                if (!service.overlayShown.get() || !service.surfaceHolder.getSurface().isValid()) {
                    continue;
                }

                /* lock on canvas and select it as ready to be drawn */
                Canvas c = service.surfaceHolder.lockCanvas();
                try {

                    // The surface keeps its previous contents, so the old cursor is cleared first.
                    c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    final PointF cursorPosition = service.cursorPosition.get();
                    // The circle shrinks as it fades in. For example, radius 100 and clickState
                    // 0.25 give radius 75 and alpha 63, because 63.75 is truncated.
                    final float clickCircleRadius =
                            service.homingCircleRadius * (1.0f - service.clickState);

                    service.paint.setAlpha((int) (255 * service.clickState));
                    c.drawCircle(cursorPosition.x, cursorPosition.y,
                            clickCircleRadius, service.paint);

                    if (service.scrollRegions != null && service.scrollRegions.size() != 0) {
                        // The copy-on-write list is iterated over a snapshot, so clearing the
                        // regions during a frame does not throw.
                        for (final ScrollableNode region : service.scrollRegions) {
                            c.drawRect(region.getBounds(), service.cursorPaint);
                        }
                    }

                    // The bitmap's top-left corner is placed at the cursor point.
                    c.drawBitmap(service.cursorBitmap, cursorPosition.x,
                            cursorPosition.y, null /* use default paint */);

                    if (service.showFacePreview) {

                        final Bitmap mirrorImage = service.mirrorImage.get();

                        if (mirrorImage != null) {
                            c.drawBitmap(
                                    mirrorImage,
                                    (float) (c.getWidth() - mirrorImage.getWidth()) / 2,
                                    0f, new Paint());
                        }
                    }
                } finally {
                    // In finally, so the canvas is always posted and unlocked even if drawing
                    // throws.
                    service.surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        } catch (InterruptedException expected) {
        }
    }
}
