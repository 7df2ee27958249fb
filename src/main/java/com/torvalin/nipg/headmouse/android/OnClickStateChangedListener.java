/*
 * Callback given a new click state, where CLICKED is 1 and RELEASED is 0.
 */
package com.torvalin.nipg.headmouse.android;

public interface OnClickStateChangedListener {
  public static final float CLICKED = 1f, RELEASED = 0f;
  
  void onClickStateChanged(float newState);
}
