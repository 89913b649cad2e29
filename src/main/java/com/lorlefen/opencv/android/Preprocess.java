/*
 * Turns a card photo into black and white and finds its text lines, in a fixed order. The image is
 * decoded to pixels and turned to grey, and Otsu's method picks a global threshold. The dark
 * background is flood-filled from the border, and the code decides whether the ink is dark or
 * light on the card. The black-and-white PNG is written to dstPath, and line boxes are found in
 * the ink mask and reported. A failed decode, a failed save or a cancel seen after the mask or
 * after the save returns false.
 */
package com.lorlefen.opencv.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorlefen.andrd.bizcard.imgview.ProgressCallbackJNIWrapper;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.BoundingRectJNIWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Prepares a card image for OCR: writes it black on white and reports the bounding box of each
 * text line through BoundingRectJNIWrapper. Progress goes out through
 * ProgressCallbackJNIWrapper, which is also asked whether the user cancelled.
 */
public class Preprocess {

	/**
	 * @return true when dstPath holds the clean image and the text lines were reported
	 */
	public static boolean processImage(String srcPath, String dstPath) {
		final Bitmap source = BitmapFactory.decodeFile(srcPath);
		if (source == null) {
			return false;
		}
		final int width = source.getWidth();
		final int height = source.getHeight();
		// One int per pixel; the same array later holds grey levels and then output colours.
		final int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		source.recycle();
		ProgressCallbackJNIWrapper.publishProgress(10);

		// grey levels and their histogram
		final int[] histogram = new int[256];
		for (int i = 0; i < pixels.length; i++) {
			final int p = pixels[i];
			// Integer luma weights per thousand: pure white gives (299+587+114)*255/1000 = 255, so
			// grey stays in 0..255 and can index the histogram.
			final int grey = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
			pixels[i] = grey;
			histogram[grey]++;
		}
		final int threshold = otsuThreshold(histogram, pixels.length);
		final boolean[] surround = findSurround(pixels, threshold, width, height);
		int card = 0;
		int dark = 0;
		for (int i = 0; i < pixels.length; i++) {
			if (!surround[i]) {
				card++;
				if (pixels[i] <= threshold) {
					dark++;
				}
			}
		}
		// The text is the smaller share of the card, so light text on a dark card is turned over.
		final boolean darkIsInk = dark * 2 <= card;
		final boolean[] ink = new boolean[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			// Surround pixels are never ink, so the background around the card turns white.
			ink[i] = !surround[i] && (pixels[i] <= threshold) == darkIsInk;
			pixels[i] = ink[i] ? 0xff000000 : 0xffffffff;
		}
		if (ProgressCallbackJNIWrapper.isCancelledJNI() == 1) {
			return false;
		}
		ProgressCallbackJNIWrapper.publishProgress(40);

		final Bitmap clean = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		try {
			AppUtils.saveBitmapAsPng(dstPath, clean);
		} catch (IOException e) {
			return false;
		} finally {
			clean.recycle();
		}
		if (ProgressCallbackJNIWrapper.isCancelledJNI() == 1) {
			return false;
		}
		ProgressCallbackJNIWrapper.publishProgress(70);

		reportTextLines(ink, width, height);
		ProgressCallbackJNIWrapper.publishProgress(100);
		return true;
	}

	/**
	 * The dark pixels joined to the image's border through other dark pixels: in a photo, what lies
	 * around the card. When they leave under a quarter of the image, they are the card itself, dark
	 * behind light text, and none is returned.
	 */
	private static boolean[] findSurround(int[] grey, int threshold, int width, int height) {
		final boolean[] surround = new boolean[grey.length];
		final int[] stack = new int[grey.length];
		int size = 0;
		for (int i = 0; i < grey.length; i++) {
			final int x = i % width;
			final int y = i / width;
			if ((x == 0 || y == 0 || x == width - 1 || y == height - 1) && grey[i] <= threshold) {
				surround[i] = true;
				stack[size++] = i;
			}
		}
		int count = size;
		while (size > 0) {
			final int i = stack[--size];
			final int x = i % width;
			// -1 marks a missing left or right neighbour at a row's edge so the fill does not wrap
			// into the next row; neighbours above and below that fall outside the image fail the
			// bounds check.
			final int[] neighbours = {x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1, i - width, i + width};
			for (int n : neighbours) {
				if (n >= 0 && n < grey.length && !surround[n] && grey[n] <= threshold) {
					surround[n] = true;
					stack[size++] = n;
					count++;
				}
			}
		}
		// With 1000 pixels of which 800 are surround, 200 are left, and 200*4 < 1000, so the fill
		// is taken as the card and an all-false mask is returned.
		return (grey.length - count) * 4 < grey.length ? new boolean[grey.length] : surround;
	}

	/**
	 * Otsu's threshold: the grey level that best splits the histogram into two classes.
	 */
	private static int otsuThreshold(int[] histogram, int total) {
		long sumAll = 0;
		for (int t = 0; t < 256; t++) {
			sumAll += (long) t * histogram[t];
		}
		long sumBelow = 0;
		int countBelow = 0;
		double best = -1;
		int threshold = 127;
		for (int t = 0; t < 256; t++) {
			countBelow += histogram[t];
			if (countBelow == 0) {
				continue;
			}
			final int countAbove = total - countBelow;
			if (countAbove == 0) {
				break;
			}
			sumBelow += (long) t * histogram[t];
			final double meanDiff = sumBelow / (double) countBelow - (sumAll - sumBelow) / (double) countAbove;
			// The between-class variance up to a constant factor, n0*n1*(m0-m1)^2, so the largest
			// value marks Otsu's level.
			final double between = (double) countBelow * countAbove * meanDiff * meanDiff;
			if (between > best) {
				best = between;
				threshold = t;
			}
		}
		return threshold;
	}

	/**
	 * A text line is a band of rows that hold ink; its box spans the band's inked columns, with a
	 * margin. Bands under 4 rows are specks or rules and are left out; a band under half as tall as
	 * its neighbour and close to it, such as the dots of i and j or the tails of g and y, joins it.
	 */
	private static void reportTextLines(boolean[] ink, int width, int height) {
		// A row counts as inked with at least width/200 ink pixels, and never fewer than 2; a
		// 1000-pixel-wide image needs 5.
		final int minInk = Math.max(2, width / 200);
		final int[] rowInk = new int[height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (ink[y * width + x]) {
					rowInk[y]++;
				}
			}
		}
		final List<int[]> bands = new ArrayList<int[]>();
		int y = 0;
		while (y < height) {
			if (rowInk[y] < minInk) {
				y++;
				continue;
			}
			final int top = y;
			while (y < height && rowInk[y] >= minInk) {
				y++;
			}
			if (y - top >= 4) {
				bands.add(new int[] {top, y});
			}
		}
		// i advances only when nothing merged, since a merge changes the neighbours of the band
		// now at i.
		for (int i = 0; i < bands.size();) {
			final int[] band = bands.get(i);
			final int[] prev = i > 0 ? bands.get(i - 1) : null;
			final int[] next = i + 1 < bands.size() ? bands.get(i + 1) : null;
			if (prev != null && isPartOf(band, prev)) {
				prev[1] = band[1];
				bands.remove(i);
			} else if (next != null && isPartOf(band, next)) {
				next[0] = band[0];
				bands.remove(i);
			} else {
				i++;
			}
		}
		for (int[] band : bands) {
			int left = width;
			int right = -1;
			for (int row = band[0]; row < band[1]; row++) {
				for (int x = 0; x < width; x++) {
					if (ink[row * width + x]) {
						left = Math.min(left, x);
						right = Math.max(right, x);
					}
				}
			}
			// A band 20 rows tall gets 20/4+1 = 6 pixels of margin on each side, clipped to the
			// image.
			final int margin = (band[1] - band[0]) / 4 + 1;
			final int x0 = Math.max(0, left - margin);
			final int y0 = Math.max(0, band[0] - margin);
			final int x1 = Math.min(width, right + 1 + margin);
			final int y1 = Math.min(height, band[1] + margin);
			BoundingRectJNIWrapper.addRect(x0, y0, x1 - x0, y1 - y0);
		}
	}

	private static boolean isPartOf(int[] band, int[] line) {
		final int lineHeight = line[1] - line[0];
		// The gap is the number of rows between the two bands, whichever of them lies above.
		final int gap = Math.max(band[0] - line[1], line[0] - band[1]);
		// A 30-row line and a 6-row band one row below it give 12 < 30 and 2 < 30, so the band
		// joins the line.
		return (band[1] - band[0]) * 2 < lineHeight && gap * 2 < lineHeight;
	}
}
