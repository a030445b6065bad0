/*
 * Receives the down, move and up touch events from the ball, each passed as a MotionEvent.
 */
package com.en.gm.sdk.fw.view.listener;

import android.view.MotionEvent;

public interface BallTouchListener {

  public abstract void onDown(MotionEvent event);

  public abstract void onMove(MotionEvent event);

  public abstract void onUp(MotionEvent event);
}
