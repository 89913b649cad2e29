/*
 * Posted by ShutterButton so that a release reaches the listener in a later pass of the UI
 * thread's queue, after the click.
 */
package com.lorlefen.andrd.bizcard.camera;

/**
 * Calls notifyPressedChanged with the state fixed at construction.
 */
class ShutterPressedRunnable implements Runnable {
  final ShutterButton button;
  private final boolean pressed;

  ShutterPressedRunnable(ShutterButton button,boolean pressed) {
    this.button = button;
    this.pressed = pressed;
  }

  @Override
  public void run() {
    button.notifyPressedChanged(pressed);
  }
}
