/*
 * Callback that receives a Throwable reported as an error.
 */
package com.torvalin.nipg.headmouse.android;

public interface OnErrorListener {
  void onError(Throwable throwable);
}
