package com.torvalin.nipg.mousense.android.accessibility;

/**
 * A task that only has package access. Used to re-add the overlay
 * views to the {@link android.view.WindowManager} so that the cursor
 * surface view ends up above the panel view.
 */
final class PanelRefreshTask implements Runnable {

    private HeadmouseAccessibilityService service;

    PanelRefreshTask(final HeadmouseAccessibilityService service) {
        this.service = service;
    }

    @Override
    public void run() {

        /* remove both views immediately, then re-add the panel view */

        if (service.surfaceView != null) {
            // Views added later are stacked above earlier ones. The surface is removed first and
            // added last, so the cursor is drawn over the panel.
            service.windowManager.removeViewImmediate(service.surfaceView);
        }

        if (service.panelView != null) {
            service.windowManager.removeViewImmediate(service.panelView);
            service.windowManager.addView(service.panelView, service.panelParams);
        }

        /* make sure the cursor surface view is the last view, so it is
         * drawn above the panel view */

        if (service.surfaceView != null) {
            // The surface is re-added even when panelView is null.
            service.windowManager.addView(service.surfaceView, service.surfaceParams);
        }

        // The render thread skips drawing while this flag is false.
        service.overlayShown.set(true);
    }
}
