/*
 * Host-activity contract the picker fragment casts to for results, processing start and the path.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.graphics.Bitmap;

import java.io.File;

public interface ImagePickerCallback {
	void onImageSaved(File file);
	void onBitmapAcquired(Bitmap bitmap);
	void onProcessingStart();
	String getImagePath();
}
