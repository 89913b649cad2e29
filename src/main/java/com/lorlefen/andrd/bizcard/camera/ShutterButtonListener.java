package com.lorlefen.andrd.bizcard.camera;

/**
 * Interface definition for callbacks to be invoked by
 * {@link ShutterButton}.
 */
public interface ShutterButtonListener {

    /**
     * Called when the shutter button is pressed.
     */
    void onShutterButtonFocus(ShutterButton b, boolean pressed);

    /** Called when the shutter button is clicked. */
    void onShutterButtonClick(ShutterButton b);
}
