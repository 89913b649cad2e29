/*
 * Implementers get status and error messages as resource ids, progress steps, the recognition
 * result and the end of the scan.
 */
package com.lorlefen.andrd.bizcard.imgview;

import com.lorlefen.andrd.bizcard.ocr.OcrResult;

/**
 * Reports from OcrRecognizeTask.
 */
public interface OcrCallback {
	void showStatus(int resId);
	void incrementProgress(int step);
	void showError(int errorResId);
	void onOcrResult(OcrResult result);
	void finishScan();
}
