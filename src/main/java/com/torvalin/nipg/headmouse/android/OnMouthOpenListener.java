/*
 * Callback told whether the mouth is now open (true) or closed (false).
 */
package com.torvalin.nipg.headmouse.android;

public interface OnMouthOpenListener {
  void onMouthOpen(boolean opened);
}
