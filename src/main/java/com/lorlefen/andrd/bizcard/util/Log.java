/*
 * Forwards to android.util.Log under one fixed tag and moves the caller's tag into the text, so
 * Log.e("AppUtils", "x") logs "[AppUtils] x". Verbose and debug calls check the mutable
 * DEBUG_ENABLED on every call.
 */
package com.lorlefen.andrd.bizcard.util;

/**
 * Similar to native android.util.Log, but verbose and debug messages are
 * only logged when DEBUG_ENABLED is set.
 */
public class Log {
	public static boolean DEBUG_ENABLED = false;
	
	/**
	 * LogZipTask's logcat filter selects this tag, so messages sent through this class appear in
	 * the log it collects.
	 */
	public final static String TAG = "CardToContact";
	
	public static void v(String tag, String msg) {
		if (DEBUG_ENABLED )
			android.util.Log.v(TAG, String.format("[%s] %s",tag, msg));
	}
	
	public static void d(String tag, String msg) {
		if (DEBUG_ENABLED )
			android.util.Log.d(TAG, String.format("[%s] %s",tag, msg));
	}
	
	public static void i(String tag, String msg) {
		android.util.Log.i(TAG, String.format("[%s] %s",tag, msg));
	}
	
	public static void w(String tag, String msg) {
		android.util.Log.w(TAG, String.format("[%s] %s",tag, msg));
	}
	
	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(TAG, String.format("[%s] %s",tag, msg), tr);
	}	
	
	public static void w(String tag, Throwable tr) {
		android.util.Log.w(TAG, String.format("[%s] ",tag), tr);
	}
	
	public static void e(String tag, String msg) {
		android.util.Log.e(TAG, String.format("[%s] %s",tag, msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(TAG, String.format("[%s] %s",tag, msg), tr);
	}

}
