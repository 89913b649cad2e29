/*
 * Implementers get status and error messages as resource ids, progress values and the finished
 * bitmap.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.graphics.Bitmap;

/**
 * Reports from PreprocessTask.
 */
public interface PreprocessCallback {
	void showStatus(int resId);
	void reportProgress(int progress);
	void showError(int errorResId);
	void onImageReady(Bitmap bitmap);
}
