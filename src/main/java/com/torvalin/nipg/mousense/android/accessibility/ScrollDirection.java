package com.torvalin.nipg.mousense.android.accessibility;

/**
 * Scroll direction enumeration used to represent the scroll
 * direction of a scrollable
 * {@link android.view.accessibility.AccessibilityNodeInfo}.
 * <p/>
 * Paired with the node and its {@link android.graphics.Rect} area
 * in {@link ScrollableNode}.
 */
enum ScrollDirection {

    /**
     * The constant names whichever scroll action the paired node area triggers.
     */
    FORWARD_SCROLL, BACKWARD_SCROLL
}
