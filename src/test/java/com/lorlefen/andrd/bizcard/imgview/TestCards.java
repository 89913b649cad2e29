/*
 * Draws six lines of contact text onto a 1200×700 PNG for the scan tests. It can draw dark text on
 * a light background, or white text on dark blue, which the tests use for a card's back.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Draws a business card for the scan tests. */
public class TestCards {

    /**
     * The scan test expects the name, the e-mail and the digits of the phone number from these
     * lines.
     */
    public static final String[] LINES = {"John Smith", "Sales Manager", "Acme Corporation",
            "Tel: (555) 123-4567", "john.smith@acme.com", "www.acme.com"};

    /** Line i's baseline lies at TOP + i * STEP. */
    public static final int TOP = 90;
    /**
     * With a text size of 48, the baselines fall at 90, 185, 280, 375, 470 and 565, so the last
     * line (90 + 5 × 95) stays inside the 700-pixel height.
     */
    public static final int STEP = 95;

    public static File draw(File file, boolean lightOnDark) throws IOException {
        Bitmap card = Bitmap.createBitmap(1200, 700, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(lightOnDark ? Color.rgb(20, 30, 90) : Color.rgb(250, 248, 240));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(lightOnDark ? Color.WHITE : Color.BLACK);
        paint.setTextSize(48);
        for (int i = 0; i < LINES.length; i++) {
            // Every line starts 80 pixels from the left edge.
            canvas.drawText(LINES[i], 80, TOP + i * STEP, paint);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixels read back exactly as drawn. The rotate test's
            // pixel-by-pixel comparisons rely on this.
            card.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
