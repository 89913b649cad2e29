package com.lorlefen.andrd.bizcard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lorlefen.andrd.bizcard.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps for ImageViews on a background thread pool, keeping
 * decoded bitmaps in a cache.
 */
public class ImageLoader {
	
	/**
	 * Filled by the worker threads; a hit in displayImage skips the background load.
	 */
	BitmapCache cache = new BitmapCache();
	
	/**
	 * Maps each view to the URL it was last asked to show. Weak keys let views be collected, and
	 * the map is synchronized because worker threads read it.
	 */
	private Map viewUrls = Collections.synchronizedMap(new WeakHashMap());
	private ExecutorService executor;
	boolean highQuality = false;
	
	private final int placeholderResId;
	
	public ImageLoader(Context context) {
		placeholderResId = R.drawable.spinner_black_76;
		
		// Creates a thread pool that reuses a fixed number of
		// threads operating off a shared unbounded queue.
		executor = Executors.newFixedThreadPool(5);
	}
	
	/**
	 * @param highQuality - is a larger sampled bitmap wanted ?  A thumbnail is decoded if false.
	 */
	public ImageLoader(Context context, boolean highQuality) {
		this(context);
		this.highQuality = highQuality;
	}
	
	public void displayImage(String url, ImageView view) {
		// Recorded before loading so any older request still pending for this view is recognised
		// as stale.
		viewUrls.put(view, url);
		Bitmap bitmap = cache.getBitmap(url);
		if ( bitmap != null ) {
			view.setImageBitmap(bitmap);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} 
		else {
			// cleared, so a reused view doesn't show its last picture while this one loads
			view.setImageDrawable(null);
			queueImage(url, view);
		}
	}
	
	/**
	 * @param resId desired resource ID to be shown
	 */
	public void displayPlaceholder(int resId, ImageView view) {
		// A null URL makes every pending request for this view count as reused, so none of them
		// will overwrite the placeholder.
		viewUrls.put(view, null);
		view.setImageResource(resId);
	}
 
	private void queueImage(String url, ImageView view) {
		ImageRequest request = new ImageRequest(this, url, view);
		executor.submit(new BitmapLoaderTask(this, request));
	}

	/**
	 * @return true if the request's view has since been assigned another image
	 */
	final boolean isViewReused(ImageRequest request) {
		
		String currentUrl =(String)viewUrls.get(request.view);
        if ( (currentUrl == null) || (!currentUrl.equals(request.url)) ) 
            return true;

        return false;
	}
	
}
