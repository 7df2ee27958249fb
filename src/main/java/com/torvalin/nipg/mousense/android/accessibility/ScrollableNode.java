package com.torvalin.nipg.mousense.android.accessibility;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Single node wrapper implementation, pairing a scrollable
 * {@link AccessibilityNodeInfo} with its area and scroll direction.
 * The areas are drawn by {@link CursorRenderThread#run()}.
 */
final class ScrollableNode {

    private final AccessibilityNodeInfo node;
    private final ScrollDirection direction;
    private final Rect bounds;

    /**
     * The service argument is not kept.
     */
    public ScrollableNode(final HeadmouseAccessibilityService service,
			  final AccessibilityNodeInfo node,
			  final Rect bounds,
			  final ScrollDirection direction) {
        this.node = node;
        this.bounds = bounds;
        this.direction = direction;
    }

    public AccessibilityNodeInfo getNode() {
        return node;
    }

    public ScrollDirection getDirection() {
        return direction;
    }

    /**
     * The same Rect is returned each time, so changing it changes the drawn area.
     */
    public Rect getBounds() {
        return bounds;
    }

    /**
     * Recycling twice is harmless; the second call's IllegalStateException is swallowed.
     */
    public void recycle() {
        try {
            node.recycle();
        } catch (IllegalStateException e) {
            /* thrown when the node has already been recycled */
        }
    }
}
