/*
 * Callbacks the OCR fragment requires of its host activity: page bitmaps, image paths, progress
 * and scan-stage notices.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.graphics.Bitmap;

import java.util.List;

public interface OcrHost {
	void onPageBitmap(Bitmap bitmap, int pageIndex);
	List<String> getImagePaths();
	void incrementProgress(int amount);
	void updateProgress(int progress);
	void onScanStarted();
	void onOcrStarted();
}
