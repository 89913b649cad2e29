/*
 * Holds the memory cache budget, in bytes, that ImageWorker.addImageCache reads; it starts at an
 * eighth of the heap limit.
 */
package com.lorlefen.andrd.common.image;

import android.content.Context;

/**
 * Settings of an ImageWorker's cache: the share of the heap its memory cache may take.
 */
public class ImageCacheParams {

    int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

    /** The images come from the app's resources, so no disk cache is kept under diskCacheDirName. */
    public ImageCacheParams(Context context, String diskCacheDirName) {
    }

    /** Sets the memory cache to this share (0 to 1) of the heap. */
    public void setMemCacheSizePercent(float percent) {
        // For a 64 MB heap limit, 0.25 gives 16 MB.
        memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
    }
}
