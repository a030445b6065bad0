/*
 * A callback with no arguments that fires when the ball is clicked.
 */
package com.en.gm.sdk.fw.view.listener;

public interface BallClickListener {

  void onClick();
}
