/*
 * Callback given the cursor's latest position as a PointF.
 */
package com.torvalin.nipg.headmouse.android;

import android.graphics.PointF;

public interface OnCursorPositionChangedListener {
  public void onCursorPositionChanged(PointF position);
}
