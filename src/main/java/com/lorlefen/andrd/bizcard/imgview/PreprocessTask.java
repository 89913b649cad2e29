/*
 * Runs native preprocessing on a card photo in the background and delivers a Bitmap to a
 * PreprocessCallback, filling the first half of the progress bar. While it runs, the task is
 * registered with ProgressCallbackJNIWrapper and progress passed to reportProgress is halved; the
 * finally block always publishes 50. It calls BoundingRectJNIWrapper.initialize before processing,
 * and OcrRecognizeTask reads that wrapper's box list later, so this task must run first.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.BoundingRectJNIWrapper;
import com.lorlefen.andrd.bizcard.util.Log;
import com.lorlefen.opencv.android.Preprocess;

final class PreprocessTask extends AsyncTask<String, Integer, Bitmap> {
	private static final String LOG_TAG = PreprocessTask.class.getSimpleName();

    private final PreprocessCallback callback;
    
    private final String srcPath;
    private final String dstPath;
	private final float scale = 0.5f;
    
    private boolean outOfMemory = false;
	
    PreprocessTask(PreprocessCallback callback, String srcPath, String dstPath) {
        this.callback = callback;
        this.srcPath = srcPath;
        this.dstPath = dstPath;
    }
    
    void reportProgress(int progress) {
        // Halves the progress value: 80 is published as 40, and the int cast drops the fraction,
        // so 81 also gives 40.
        this.publishProgress((int) (progress * this.scale));
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
		this.callback.showStatus(R.string.imgOcrPreprocessMsg);
		this.callback.reportProgress(0);
    }

    /**
     * Pre-process in background
     */
    @Override
    protected Bitmap doInBackground(String... params) {
        // The registration is cleared in finally, so the wrapper does not keep this task after it
        // ends, even on an error.
        ProgressCallbackJNIWrapper.setCallback(this);
        try {
        	BoundingRectJNIWrapper.initialize();
        	
        	// use the preprocessed image if preprocessing succeeded, else the source image
            if ( Preprocess.processImage(this.srcPath, this.dstPath) ) {
            	
            	// On success the processed image at dstPath is decoded; otherwise the original
            	// photo at srcPath is decoded instead.
            	return AppUtils.decodeFullBitmap(dstPath, false);
            }
            else { 
               
                return AppUtils.decodeSampledBitmap(this.srcPath, true);
            }
        } catch (OutOfMemoryError e) {
            this.outOfMemory = true;
            Log.w(LOG_TAG, "out of memory", e);
            // A null result with outOfMemory set shows the out-of-memory message instead of
            // preprocessUnhandledMsg.
            return null; 
    	} finally {
            ProgressCallbackJNIWrapper.setCallback(null);
            // Publishing 50 moves the bar to the end of preprocessing whatever happened;
            // onPostExecute sets 50 again directly.
            this.publishProgress(50);
            System.runFinalization();
            System.gc();
        }
    }

    /**
     * Report progress 
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        this.callback.reportProgress(progress[0]);
    }   
    
    /**
     * Delivers bitmap result to UI
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        this.callback.reportProgress(50);
        
        if (outOfMemory) {
            // Out-of-memory is shown even after cancellation; any other null bitmap shows
            // preprocessUnhandledMsg.
            this.callback.showError(R.string.oomErrorMsg);
        } else if (!ProgressCallbackJNIWrapper.isCancelled()) {
            if (null != result) {
                this.callback.onImageReady(result);
            } else {
                this.callback.showError(R.string.preprocessUnhandledMsg);
            }
        }
    }
}
