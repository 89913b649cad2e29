/*
 * Shows drawable resources in ImageViews: loadImage serves a cached bitmap at once, or else starts
 * a LoadTask on the thread pool that decodes the resource with subsampling, caches it and sets it
 * on the view. ImageRecycler's map ties each view to its latest task, so a new request cancels the
 * older one. The cache exists only after addImageCache, and until then every load decodes again.
 * exitTasksEarly lets the host stop pending loads from showing their images.
 */
package com.lorlefen.andrd.common.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Loads image resources into ImageViews off the UI thread, each decoded to fit the size the worker
 * was made with, and keeps them in a memory cache.
 */
public class ImageWorker {

    private final Resources resources;
    private final int width;
    private final int height;
    private LruCache<Object, Bitmap> memoryCache;
    private boolean fadeIn = true;
    private volatile boolean exitTasksEarly;

    public ImageWorker(Context context, int width, int height) {
        this.resources = context.getResources();
        this.width = width;
        this.height = height;
    }

    public void addImageCache(FragmentActivity activity, ImageCacheParams params) {
        memoryCache = new LruCache<Object, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(Object key, Bitmap bitmap) {
                // Entries are sized in bytes, so the limit from ImageCacheParams is a byte budget.
                return bitmap.getByteCount();
            }
        };
    }

    public void setImageFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /** While set, loads in progress end without showing their image. */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
    }

    /** There is no disk cache to write. */
    public void flushCache() {
    }

    public void closeCache() {
        if (memoryCache != null) memoryCache.evictAll();
    }

    /** Shows the image resource whose id is data in the view, from the cache or decoded. */
    public void loadImage(Object data, ImageView imageView) {
        Bitmap cached = memoryCache == null ? null : memoryCache.get(data);
        // The pending load is cancelled even on a cache hit, so it cannot later replace the cached
        // image.
        ImageRecycler.cancelWork(imageView);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        LoadTask task = new LoadTask(imageView);
        ImageRecycler.tasks.put(imageView, task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    Bitmap decode(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        int sampleSize = 1;
        // The sample size doubles while the halved image still covers both target sides: a
        // 2000x1200 resource for 400x300 stops at 4, which gives 500x300.
        while (options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    private class LoadTask extends AsyncTask<Object, Void, Bitmap> {
        private final ImageView imageView;

        LoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Object... data) {
            // A task cancelled before it runs, or started while exitTasksEarly is set, skips the
            // decode.
            if (isCancelled() || exitTasksEarly) return null;
            // data must be an Integer resource id, and that same object is the cache key.
            Bitmap bitmap = decode(((Integer) data[0]).intValue());
            if (bitmap != null && memoryCache != null) memoryCache.put(data[0], bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The entry is removed only while it is still this task, since a newer request for the
            // same view may have replaced it.
            if (ImageRecycler.tasks.get(imageView) == this) ImageRecycler.tasks.remove(imageView);
            if (bitmap == null || exitTasksEarly) return;
            imageView.setImageBitmap(bitmap);
            if (fadeIn) {
                imageView.setAlpha(0f);
                imageView.animate().alpha(1f);
            }
        }
    }
}
