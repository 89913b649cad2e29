/*
 * Status, progress, download-error and restart hooks the OCR fragment implements for the scan.
 */
package com.lorlefen.andrd.bizcard.imgview;

public interface ScanStatusCallback {
	void showStatus(int resId);
	void showStatusText(String text);
	void reportProgress(int progress);
	void showDownloadError();
	void restartProcessing();
}
