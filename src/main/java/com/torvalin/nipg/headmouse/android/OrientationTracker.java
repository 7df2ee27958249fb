/*
 * Copies each device orientation reading into the MouSense mode field, which the updater loop
 * passes to the native state update.
 */
package com.torvalin.nipg.headmouse.android;

import android.content.Context;
import android.view.OrientationEventListener;

final class OrientationTracker extends OrientationEventListener
{

    OrientationTracker(MouSense mousense, Context context)
    {
        super(context);
        sense = mousense;
    }

    public final void onOrientationChanged(int orientation)
    {
        sense.mode = orientation;
    }

    private MouSense sense;
}
