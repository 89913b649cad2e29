/*
 * Wraps PackageManager lookups for the given context so that callers never have to handle its
 * exceptions. Each method reads the package manager and returns a fallback when it is null. It
 * returns that same fallback, after logging, when the call throws. The fallbacks are 0, false,
 * null and an empty list.
 */
package com.lorlefen.andrd.bizcard.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public final class PackageHelper {
	/**
	 * Supplies the package manager and the app's own package name.
	 */
	private final Context context;
	private static final String tag = PackageHelper.class.getSimpleName();

	public PackageHelper(Context context) {
		this.context = context;
	}

	/**
	 * Reads this app's version code. It returns 0 if the package manager is missing, the package
	 * isn't found, or a runtime error occurs, so 0 means unknown.
	 */
	public int getVersionCode() {
		PackageManager pm = this.context.getPackageManager();
		int versionCode = 0;
		if (pm == null) {
			return versionCode;
		}
		try {
			PackageInfo pi = pm.getPackageInfo(this.context.getPackageName(),
					0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(tag, "NameNotFoundException", e);
		} catch (RuntimeException e) {
			Log.e(tag, "RuntimeException", e);
		}
		return versionCode;
	}

	/**
	 * Returns false both when the feature is absent and when it can't be checked.
	 */
	public boolean hasFeature(String name) {
		PackageManager pm = this.context.getPackageManager();
		boolean hasFeature = false;
		if (pm == null) {
			return hasFeature;
		}
		try {
			hasFeature = pm.hasSystemFeature(name);
		} catch (RuntimeException e) {
			Log.e(tag, "RuntimeException", e);
		}
		return hasFeature;
	}

	/**
	 * Loads a string resource from another package by id. It returns null when the lookup fails or
	 * the manager is missing.
	 */
	public CharSequence getText(String packageName, int resid) {
		PackageManager pm = this.context.getPackageManager();
		CharSequence text = null;
		if (pm == null) {
			return text;
		}
		try {
			text = pm.getText(packageName, resid, null);
		} catch (RuntimeException e) {
			Log.e(tag, "RuntimeException", e);
		}
		return text;
	}

	/**
	 * Loads a drawable from another package by id, with null as the fallback, in the same way as
	 * getText.
	 */
	public Drawable getDrawable(String packageName, int resid) {
		PackageManager pm = this.context.getPackageManager();
		Drawable drawable = null;
		if (pm == null) {
			return drawable;
		}
		try {
			drawable = pm.getDrawable(packageName, resid, null);
		} catch (RuntimeException e) {
			Log.e(tag, "RuntimeException", e);
		}
		return drawable;
	}

	/**
	 * Lists the activities that can handle the intent. An empty list means none were found or the
	 * query failed.
	 */
	public List queryActivities(Intent intent, int flags) {
		PackageManager pm = this.context.getPackageManager();
		List list = new ArrayList();
		if (pm == null) {
			return list;
		}
		try {
			list = pm.queryIntentActivities(intent, flags);
		} catch (RuntimeException e) {
			Log.e(tag, "RuntimeException", e);
		}
		return list;
	}
}
