/*
 * Tests Preprocess.processImage, which reads a card image and writes a black-on-white copy,
 * leaving the text-line boxes for BoundingRectJNIWrapper.getBBList to return. TestCards draws a
 * card whose lines sit at TOP plus STEP per line, and onSurround moves that card into a larger
 * grey photo. For each of three looks, the boxes must bracket each line's baseline. The output
 * must also be white at the corner and black inside the first box.
 */
package com.lorlefen.opencv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.lorlefen.andrd.bizcard.imgview.TestCards;
import com.lorlefen.andrd.bizcard.util.BoundingRectJNIWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreprocessTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void findsOneBoxPerTextLineAndWritesBlackOnWhite() throws Exception {
        // a light card, a dark one, and the light one photographed on a darker surround
        for (int look = 0; look < 3; look++) {
            File src = TestCards.draw(folder.newFile(), look == 1);
            // Only the third look is moved, by 150 pixels on both axes, so every expected position
            // shifts by offset.
            int offset = look == 2 ? onSurround(src) : 0;
            File dst = folder.newFile();
            // initialize is called before each processImage run, and getBBList is read after it.
            BoundingRectJNIWrapper.initialize();

            assertTrue(Preprocess.processImage(src.getPath(), dst.getPath()));

            List<Rect> boxes = BoundingRectJNIWrapper.getBBList();
            assertEquals(TestCards.LINES.length, boxes.size());
            for (int i = 0; i < boxes.size(); i++) {
                Rect box = boxes.get(i);
                int baseline = offset + TestCards.TOP + i * TestCards.STEP;
                assertTrue(box + " holds line " + i, box.top < baseline - 20 && box.bottom > baseline
                        && box.bottom < baseline + TestCards.STEP - 20 && box.left > offset
                        && box.left < offset + 80 && box.width() > 200);
            }
            Bitmap clean = BitmapFactory.decodeFile(dst.getPath());
            // The width is 1200 for the plain card and 1200 + 2 * 150 = 1500 with the surround, so
            // the output keeps the full photo width.
            assertEquals(1200 + 2 * offset, clean.getWidth());
            assertEquals(Color.WHITE, clean.getPixel(5, 5));
            Rect first = boxes.get(0);
            int black = 0;
            for (int x = first.left; x < first.right; x++) {
                // This samples the row 10 pixels above the first baseline, across the first box;
                // more than 20 black pixels shows the text came out black.
                if (clean.getPixel(x, offset + TestCards.TOP - 10) == Color.BLACK) black++;
            }
            assertTrue(black > 20);
        }
    }

    /** Puts the card in the middle of a grey surround, as a photo of it shows it; returns its offset. */
    private static int onSurround(File file) throws IOException {
        Bitmap card = BitmapFactory.decodeFile(file.getPath());
        // The width is 1500: the card's 1200 plus 150 on each side.
        Bitmap photo = Bitmap.createBitmap(1500, 1000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(90, 90, 90));
        canvas.drawBitmap(card, 150, 150, null);
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This must match the drawBitmap position above, because the caller adds it to every
        // expected coordinate.
        return 150;
    }
}
