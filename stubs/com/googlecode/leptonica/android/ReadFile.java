/*
 * Stand-in for tess-two's com.googlecode.leptonica.android.ReadFile, whose native libraries can't
 * load here: it copies a bitmap's pixels into a Pix.
 */
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

public class ReadFile {
    public static Pix readBitmap(Bitmap bmp) {
        int[] argb = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(argb, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return new Pix(bmp.getWidth(), bmp.getHeight(), argb);
    }
}
