/*
 * Runs a polling loop that pushes sensitivity, screen size and click speed from a MouSense into
 * its native handle, then advances the native state and dispatches results on each pass. All three
 * settings are sent once before the loop, and after that only when a value changes. The loop ends
 * when the shared state leaves STARTED or the thread is interrupted. Any Throwable is handed to
 * the error notifier instead of propagating.
 */
package com.torvalin.nipg.headmouse.android;

import android.util.Pair;

final class MouSenseUpdater implements Runnable
{

    MouSenseUpdater(MouSense sense)
    {
        this.sense = sense;
    }

    public final void run()
    {
        try
        {
            float sensitivity = sense.sensitivity;
            MouSense.setSensitivityNative(sense.nativeHandle, sensitivity);
            Pair<Integer, Integer> screenSize = sense.screenSize;
            MouSense.setWindowSizeNative(sense.nativeHandle, screenSize.first, screenSize.second);
            long clickSpeed = sense.clickSpeed;
            // Click speed is divided by 1000 before the native call, so 250 becomes 0.25.
            MouSense.setClickSpeedNative(sense.nativeHandle, (double)clickSpeed / 1000D);
            do
            {
                if(MouSense.mouSenseState != MouSenseState.STARTED || Thread.interrupted())
                    break;
                float newSensitivity = sense.sensitivity;
                Pair<Integer, Integer> newScreenSize = sense.screenSize;
                long newClickSpeed = sense.clickSpeed;
                if(newSensitivity != sensitivity)
                    MouSense.setSensitivityNative(sense.nativeHandle, newSensitivity);
                else
                    newSensitivity = sensitivity;
                // Pairs are compared by reference, so assigning a new Pair resends the size even
                // if its numbers are equal.
                if(newScreenSize != screenSize)
                    MouSense.setWindowSizeNative(sense.nativeHandle, newScreenSize.first, newScreenSize.second);
                else
                    newScreenSize = screenSize;
                if(clickSpeed != newClickSpeed)
                    MouSense.setClickSpeedNative(sense.nativeHandle, (double)newClickSpeed / 1000D);
                else
                    newClickSpeed = clickSpeed;
                MouSense.updateStateNative(sense.nativeHandle, sense.mode);
                sense.dispatchValues();
                Thread.yield();
                clickSpeed = newClickSpeed;
                sensitivity = newSensitivity;
                screenSize = newScreenSize;
            } while(true);
        }
        catch(Throwable error)
        {
            sense.errorNotifier.notifyValueChanged(error);
        }
    }

    private MouSense sense;
}
