package com.torvalin.nipg.mousense.android.accessibility;

import android.content.Context;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

/**
 * A helper class to watch for orientation changes in the {@link HeadMouseService}.
 * <p/>
 * Only has package access, and visibility of internals is by reference.
 */
final class OrientationMonitor extends OrientationEventListener {

    private final Display display;
    /**
     * Holds the last seen display size, which onOrientationChanged compares against.
     */
    private final DisplayMetrics metrics = new DisplayMetrics();

    private HeadMouseService service;

    OrientationMonitor(final HeadMouseService service,
                       final Context context,
                       final int rate) {

        // The rate argument is not used; the sensor rate is always SENSOR_DELAY_NORMAL.
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.service = service;

        display = ((WindowManager) service
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        display.getMetrics(metrics);
    }

    @Override
    public void onOrientationChanged(int orientation) {

        final int oldWidth = metrics.widthPixels;
        final int oldHeight = metrics.heightPixels;

        display.getMetrics(metrics);

        final boolean running = service.mouSense != null;
        // Orientation callbacks fire on small tilts too, and only a size change is forwarded. For
        // example, 1080x1920 to 1920x1080 updates the size, but a 180 degree turn keeps 1080x1920
        // and is skipped.
        final boolean realChange = oldWidth != metrics.widthPixels
                                || oldHeight != metrics.heightPixels;

        /* only update the MouSense instance if it exists and the screen size changed */
        if (running && realChange) {
            service.mouSense.setScreenSize(
                    metrics.widthPixels,
                    metrics.heightPixels);
        }
    }
}
