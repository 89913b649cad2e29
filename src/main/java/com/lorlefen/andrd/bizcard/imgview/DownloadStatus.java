/*
 * Returned by TessDataInstaller.checkStatus, which tests the target file and then the data path's
 * scheme.
 */
package com.lorlefen.andrd.bizcard.imgview;

/**
 * What the OCR language data needs before a scan: a download (asked first), an install from a
 * local file, or nothing, as it is installed.
 */
public enum DownloadStatus {
	DOWNLOAD_AND_INSTALL, INSTALL, INSTALLED
}
