package com.lorlefen.opencv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreprocessTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void findsOneBoxPerTextLineAndWritesBlackOnWhite() throws Exception {
        for (boolean lightOnDark : new boolean[] {false, true}) {
            File src = TestCards.draw(folder.newFile(), lightOnDark);
            File dst = folder.newFile();
            BoundingRectJNIWrapper.initialize();

            assertTrue(Preprocess.processImage(src.getPath(), dst.getPath()));

            List<Rect> boxes = BoundingRectJNIWrapper.getBBList();
            assertEquals(TestCards.LINES.length, boxes.size());
            for (int i = 0; i < boxes.size(); i++) {
                Rect box = boxes.get(i);
                int baseline = TestCards.TOP + i * TestCards.STEP;
                assertTrue(box + " holds line " + i, box.top < baseline - 20 && box.bottom > baseline
                        && box.bottom < baseline + TestCards.STEP - 20 && box.left < 80 && box.width() > 200);
            }
            Bitmap clean = BitmapFactory.decodeFile(dst.getPath());
            assertEquals(1200, clean.getWidth());
            assertEquals(Color.WHITE, clean.getPixel(5, 5));
            Rect first = boxes.get(0);
            int black = 0;
            for (int x = first.left; x < first.right; x++) {
                if (clean.getPixel(x, TestCards.TOP - 10) == Color.BLACK) black++;
            }
            assertTrue(black > 20);
        }
    }
}
