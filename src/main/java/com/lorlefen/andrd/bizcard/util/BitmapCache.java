/*
 * Caches decoded bitmaps by image path behind soft references, so the garbage collector may
 * reclaim them when memory runs low. The map is synchronized, so several threads can put and get.
 */
package com.lorlefen.andrd.bizcard.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {

	private Map cache;

	public BitmapCache() {
		this.cache = Collections.synchronizedMap(new HashMap());
	}

	/**
	 * Returns null in two cases: the path was never cached, or its bitmap has since been
	 * collected. Callers must reload the image on null.
	 */
	public Bitmap getBitmap(String imgPath) {
		if (!this.cache.containsKey(imgPath)) {
			return null;
		}
		SoftReference sr = (SoftReference) this.cache.get(imgPath);
		return (Bitmap) sr.get();
	}

	/**
	 * Putting the same path again replaces the earlier reference.
	 */
	public void putBitmap(String imgPath, Bitmap bitmap) {
		SoftReference sr = new SoftReference(bitmap);
		this.cache.put(imgPath, sr);
	}
}
