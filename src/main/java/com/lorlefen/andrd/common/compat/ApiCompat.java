/*
 * Answers platform feature questions by comparing the running SDK level with the level each
 * feature needs.
 */
package com.lorlefen.andrd.common.compat;

import android.os.Build;

/**
 * Which platform features the running Android version has.
 */
public class ApiCompat {

	/** Camera.Parameters' auto exposure lock came with API 14. */
	public static boolean supportsAutoExposureLock() {
		return Build.VERSION.SDK_INT >= 14;
	}
}
