/*
 * Callback given a new mirror image Bitmap, which MouSense builds in RGB_565.
 */
package com.torvalin.nipg.headmouse.android;

import android.graphics.Bitmap;

public interface OnMirrorImageChangedListener {
  void onMirrorImageChanged(Bitmap image);
}
