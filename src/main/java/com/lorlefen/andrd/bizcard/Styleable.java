package com.lorlefen.andrd.bizcard;

/**
 * The attribute arrays of the app's own views.
 */
public final class Styleable {

    /** android:label, android:icon and btnStyle of main.MainMenuButton, in this order. */
    public static final int[] ImageTextButtonOptions = R.styleable.ImageTextButtonOptions;
}
