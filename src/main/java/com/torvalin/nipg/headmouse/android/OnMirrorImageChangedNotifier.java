/*
 * When run, casts the stored value to Bitmap and passes it to the current mirror image listener,
 * skipping the call while either is null.
 */
package com.torvalin.nipg.headmouse.android;

import android.graphics.Bitmap;
import android.os.Handler;

class OnMirrorImageChangedNotifier extends ListenerNotifier {
  public OnMirrorImageChangedNotifier(Handler handler) {
    super(handler);
  }

  @Override
  public void run() {
    final OnMirrorImageChangedListener listener = (OnMirrorImageChangedListener) getListener();
    final Object value = getValue();
    if (listener != null && value != null)
      listener.onMirrorImageChanged((Bitmap)value);
  }
}
