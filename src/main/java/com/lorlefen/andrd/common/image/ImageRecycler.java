/*
 * Shares one map from each view to its pending load between ImageWorker and its tasks; because the
 * keys are weak, discarded views can still be collected.
 */
package com.lorlefen.andrd.common.image;

import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the ImageWorker load in progress for each view, so that it can be cancelled.
 */
public class ImageRecycler {

    /** Used on the UI thread only. */
    static final Map<ImageView, AsyncTask<?, ?, ?>> tasks = new WeakHashMap<ImageView, AsyncTask<?, ?, ?>>();

    /** Cancels the load in progress for the view, if there is one. */
    public static void cancelWork(ImageView imageView) {
        AsyncTask<?, ?, ?> task = tasks.remove(imageView);
        // cancel(true) also interrupts the task's thread if the task is already running.
        if (task != null) task.cancel(true);
    }
}
