/*
 * Makes a seek bar clickable for accessibility services and turns a click action that carries "X"
 * and "Y" screen coordinates into a synthetic touch down and up at that point on the view. Every
 * other action goes to the default delegate.
 */
package com.torvalin.nipg.mousense.misc;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

final class AccessibilityClickDelegate extends View.AccessibilityDelegate {
    AccessibilityClickDelegate(SeekbarPreference seekbarPreference) {

    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Marks the node clickable so services offer ACTION_CLICK, which
        // performAccessibilityAction handles below.
        info.setClickable(true);
    }

    @Override
    public final boolean performAccessibilityAction(final View host, int action, Bundle args) {
        boolean result;
        // A click is reported as handled even when no coordinates are given, and in that case
        // nothing is dispatched.
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            if (args != null) {
                if (args.containsKey("X") && args.containsKey("Y")) {
                    Rect hostRect = new Rect();
                    host.getGlobalVisibleRect(hostRect);

                    int[] location = new int[2];
                    host.getLocationOnScreen(location);

                    // Converts screen coordinates to view-local ones; with the view at screen x
                    // 100 and an X of 300, x is 200.
                    int x = args.getInt("X") - location[0];
                    int y = args.getInt("Y") - location[1];

                    // Fake down motion event
                    MotionEvent motionEventDown = MotionEvent.obtain(
                            SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 1.0f, 5.0f, 0, 0.0f, 0.0f, 0, 0);

                    // Fake up motion event.
                    MotionEvent motionEventUp = MotionEvent.obtain(
                            SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 1.0f, 5.0f, 0, 0.0f, 0.0f, 0, 0);

                    // Down must come before up so the view sees a complete tap; both events are
                    // recycled once dispatched.
                    host.dispatchTouchEvent(motionEventDown);
                    host.dispatchTouchEvent(motionEventUp);
                    motionEventDown.recycle();
                    motionEventUp.recycle();
                }
            }

            result = true;
        } else {
            result = super.performAccessibilityAction(host, action, args);
        }

        return result;
    }
}
