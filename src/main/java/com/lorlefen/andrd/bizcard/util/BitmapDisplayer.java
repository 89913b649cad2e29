package com.lorlefen.andrd.bizcard.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Displays the given bitmap in the given request
 * 
 */
class BitmapDisplayer implements Runnable {
	final ImageLoader loader;
    Bitmap bitmap;
    ImageRequest request;
    public BitmapDisplayer(ImageLoader imageLoader, Bitmap bitmap, ImageRequest request){
        loader = imageLoader;
    	this.bitmap = bitmap;
        this.request = request;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
    	// Avoid heavy bitmap operations if not needed
        if (loader.isViewReused(request)) {
        	return;
        }

    	// A failed decode leaves the view showing whatever it had.
    	if(bitmap != null) {
            request.view.setImageBitmap(bitmap);
            request.view.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	}
    }
}
