package com.lorlefen.andrd.bizcard.util;

import android.app.Activity;

/**
 * Inform callback that the zip to file operation has either succeeded or failed.
 * 
 */
public interface LogZipCallback {
	 
	/**
	 * Used off the UI thread to name and locate the temp log file.
	 */
	Activity getActivity();

	void onZipSuccess(String zipFilePath);
	
	void onZipFailure();

	/**
	 * Receives the raw log text when it could not be written to a file.
	 */
	void onZipFailure(String logText);

}
