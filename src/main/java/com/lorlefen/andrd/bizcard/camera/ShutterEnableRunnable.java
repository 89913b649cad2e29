package com.lorlefen.andrd.bizcard.camera;

/**
 * Calls notifyPressedChanged with the state fixed at construction.
 */
class ShutterEnableRunnable implements Runnable {
  final ShutterButton button;
  private final boolean enable;

  ShutterEnableRunnable(ShutterButton button,boolean enable) {
    this.button = button;
    this.enable = enable;
  }

  @Override
  public void run() {
    button.notifyPressedChanged(enable);
  }
}
