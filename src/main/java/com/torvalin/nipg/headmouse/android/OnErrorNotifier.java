/*
 * When run, delivers the stored value as a Throwable to the current error listener, and does
 * nothing if either is null.
 */
package com.torvalin.nipg.headmouse.android;

import android.os.Handler;

class OnErrorNotifier extends ListenerNotifier {
  protected OnErrorNotifier(Handler handler) {
    super(handler);
  }

  @Override
  public void run() {
    final OnErrorListener listener = (OnErrorListener) getListener();
    final Object value = getValue();
    if (listener != null && value != null)
      listener.onError((Throwable) value);
  }
}
