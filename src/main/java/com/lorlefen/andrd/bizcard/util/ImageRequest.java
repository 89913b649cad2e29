package com.lorlefen.andrd.bizcard.util;

import android.widget.ImageView;

/**
 * A request for an image to be loaded into a view
 * 
 */
class ImageRequest {

	/**
	 * The loader whose view-to-URL map decides whether this request is still current.
	 */
	final ImageLoader loader;

	public String url;
	public ImageView view;

	public ImageRequest(ImageLoader loader, String url, ImageView view) {
		this.loader = loader;
		this.url = url;
		this.view = view;
	}
}
