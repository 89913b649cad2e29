/*
 * Stand-in for tess-two's Leptonica image (com.googlecode.leptonica.android.Pix), whose native
 * libraries can't load here: it holds a copy of a bitmap's pixels for the TessBaseAPI stand-in.
 */
package com.googlecode.leptonica.android;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Pix {
    private final int width;
    private final int height;
    private final int[] argb;

    Pix(int width, int height, int[] argb) {
        this.width = width;
        this.height = height;
        this.argb = argb;
    }

    /** Writes the pixels as a binary PPM file, which tesseract reads. */
    public void writePpm(File file) throws IOException {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            out.write(("P6\n" + width + " " + height + "\n255\n").getBytes(StandardCharsets.US_ASCII));
            for (int pixel : argb) {
                out.write(pixel >> 16);
                out.write(pixel >> 8);
                out.write(pixel);
            }
        }
    }
}
