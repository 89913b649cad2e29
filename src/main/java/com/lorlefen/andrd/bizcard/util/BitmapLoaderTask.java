package com.lorlefen.andrd.bizcard.util;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Processes an image request, obtains the bitmap according to the requested quality and
 *  posts it back to the UI thread for display. 
 * 
 */
class BitmapLoaderTask implements Runnable {
	final ImageLoader loader;

	ImageRequest request;

	BitmapLoaderTask(ImageLoader loader, ImageRequest request) {
		this.loader = loader;
		this.request = request;
	}

	@Override
	public void run() {
		// Avoid heavy bitmap operations if not needed
        if (loader.isViewReused(request)) {
        	return;
        }
		
		Bitmap bmp;
		if ( loader.highQuality ) {
			bmp = AppUtils.decodeSampledBitmap(request.url, false);
		} 
		else {
			bmp = AppUtils.decodeThumbnail(request.url);
		}

		// Cached even if the view is reused meanwhile, so a later request for the same URL is a
		// cache hit.
		loader.cache.putBitmap(request.url, bmp);

		// Avoid heavy bitmap operations if not needed
        if (loader.isViewReused(request)) {
        	return;
        }
		
        // Now on the UI thread, do the actual display
        BitmapDisplayer bd = new BitmapDisplayer(loader, bmp, request);
        // The view's context must be an Activity; the view is touched only on the UI thread.
        Activity a =(Activity)request.view.getContext();
        a.runOnUiThread(bd);
	}
}
