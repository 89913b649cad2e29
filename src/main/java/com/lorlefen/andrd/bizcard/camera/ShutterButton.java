/*
 * Turns the button's pressed state into listener calls. drawableStateChanged compares each
 * isPressed value with oldPressed and reports only changes: presses at once, releases through a
 * posted ShutterPressedRunnable. performClick reports a click after the normal click handling.
 */
package com.lorlefen.andrd.bizcard.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The capture button. It tells its ShutterButtonListener when it is pressed or released, and when
 * it is clicked; a release is told after the click.
 */
public class ShutterButton extends Button {

  private ShutterButtonListener listener;
  /**
   * The last pressed state reported. drawableStateChanged fires for other state changes too, and
   * this keeps those from producing repeated calls.
   */
  private boolean oldPressed;

  public ShutterButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnShutterButtonListener(ShutterButtonListener listener) {
    this.listener = listener;
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    final boolean pressed = isPressed();
    if (pressed != oldPressed) {
      oldPressed = pressed;
      if (pressed) {
        notifyPressedChanged(true);
      } else {
        // the click comes after the release, so the release is told later
        post(new ShutterPressedRunnable(this, false));
      }
    }
  }

  void notifyPressedChanged(boolean pressed) {
    // Without a listener set, the calls are simply skipped.
    if (listener != null) {
      listener.onShutterButtonFocus(this, pressed);
    }
  }

  @Override
  public boolean performClick() {
    final boolean result = super.performClick();
    if (listener != null) {
      listener.onShutterButtonClick(this);
    }
    return result;
  }
}
