/*
 * Runs Tesseract OCR on one card side's bitmap in the background and hands an OcrResult to an
 * OcrCallback. onPreExecute sizes a progress step from the static box list in
 * BoundingRectJNIWrapper. doInBackground crops, scales and recognises each box, keeping only
 * confident text, or reads the whole bitmap when the list is empty. onPostExecute then reports the
 * result, an empty scan or out-of-memory. The box list and the cancel flag in
 * ProgressCallbackJNIWrapper are shared static state, so the box list must be filled before
 * execute() and is read again in both phases.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.ocr.CharSetUtil;
import com.lorlefen.andrd.bizcard.ocr.OcrResult;
import com.lorlefen.andrd.bizcard.parse.TextLine;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.BoundingRectJNIWrapper;
import com.lorlefen.andrd.bizcard.util.Log;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class OcrRecognizeTask extends AsyncTask<Void, Void, Boolean> {
	
	  private static final String LOG_TAG = OcrRecognizeTask.class.getSimpleName();
	    
	    private final OcrCallback callback;
	    
	    private final Bitmap bitmap;
	    /**
	     * Index of the card side this bitmap shows; it is copied into every TextLine and into the
	     * OcrResult.
	     */
	    private final int side;
	    private final String dataPath; 
	    /**
	     * Mode names matched by position in getPageSegMode; index 0 is also the default when no
	     * preference is stored.
	     */
	    private final String[] pageSegModes; 
	    private final SharedPreferences prefs;		    
		private Context context;
	    
	    /**
	     * Set on the worker thread in doInBackground and read in onPostExecute, which runs after
	     * it on the UI thread.
	     */
	    private boolean outOfMemory = false;
	    /**
	     * Assigned only when doInBackground is about to return true.
	     */
	    private OcrResult result;
	    
	    //split number by the no. of blocks we find, the scaling of that is relative to the remaining scale allowed for callback
	    private int progressStep = 0;
	       
	    OcrRecognizeTask(OcrCallback callback, String dataPath, SharedPreferences prefs, 
	    		String[] pageSegModes, Bitmap bitmap, int side, Context context) {
	        this.callback = callback;
	        this.dataPath = dataPath;
	        this.prefs = prefs;

	        this.pageSegModes = pageSegModes;
	        
	        this.bitmap = bitmap;
	        this.side = side;
	        this.context = context;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
			this.callback.showStatus(R.string.imgOcrScanningMsg);
			
			// split number by the no. of blocks we find, 
			// the scaling of that is relative to the remaining scale allowed for callback
			if ( BoundingRectJNIWrapper.getBBList().size() > 0 ) {
				// The 50 progress points left after preprocessing are split evenly across boxes
				// with integer division: 3 boxes give a step of 50/3 = 16, so the whole scan adds
				// 48.
				progressStep = 50/BoundingRectJNIWrapper.getBBList().size();
			}
			else {
				progressStep = 50; 
			}
	    }
	    
	    /**
	     *  Report progress 
	    */
	    @Override
	    protected void onProgressUpdate(Void... values) {
	        super.onProgressUpdate(values);
	        // Each publishProgress call from doInBackground adds one step here on the UI thread.
	        this.callback.incrementProgress(progressStep);
	    }

	    /**
	     * Actual OCR
	     */
	    @Override
	    protected Boolean doInBackground(Void... params) {
	        TessBaseAPI baseApi = null;

	        try {
	            /* Setup the OCR engine */
	            List<TextLine> textLines = new ArrayList<TextLine>();
	        	StringBuilder allText = new StringBuilder();
	            try {
	                // Any Throwable while creating the engine ends the task with false, which
	                // onPostExecute turns into finishScan; baseApi stays null, so the finally
	                // block has nothing to end.
	                baseApi = new TessBaseAPI();
	            } catch (Throwable e) {
	                AppUtils.showMessage(context, "There was an unrecoverable error with the OCR library. It is possible the install was corrupted. Consider reinstalling the app !");
	                return false;
	            }
		    	
		    	// The language code defaults to eng and selects the trained data loaded from
		    	// dataPath; the same preference is read again for the character sets below.
		    	String srcLanguageCodeOcr = prefs.getString("sourceLanguageCodeOcrPref", "eng");
		    	baseApi.init(dataPath+File.separator, 
		    			srcLanguageCodeOcr); 
	            
	            // Cancellation is checked here and before each box; a cancelled task returns
	            // false, and onPostExecute then calls nothing on the callback.
	            if (ProgressCallbackJNIWrapper.isCancelled()) {
	                return false;
	            }
	           
	          	// granularity of OCR
	            baseApi.setPageSegMode(getPageSegMode(prefs)); 
	            
	    	    // restrict the character set for the source language
	    	    baseApi.setVariable("tessedit_char_blacklist", 
	    	    		CharSetUtil.getBlacklist(prefs, prefs.getString("sourceLanguageCodeOcrPref", "eng") ));
	    	    baseApi.setVariable("tessedit_char_whitelist", 
	    	    		CharSetUtil.getWhitelist(prefs, prefs.getString("sourceLanguageCodeOcrPref", "eng") ));
	    
	    	    // OCR each bounding box, or the whole image if none were found
		    	if ( BoundingRectJNIWrapper.getBBList().size() > 0 ) {
		    		
		    		int idx = 0;
		    		// idx counts only accepted boxes, so TextLine indices stay contiguous when
		    		// low-confidence boxes are skipped.
		    		for (Rect r : BoundingRectJNIWrapper.getBBList()) {
		    			if (ProgressCallbackJNIWrapper.isCancelled()) {
		                    return false;
		                }
		    			Log.d(LOG_TAG, "rect : (" +r.left+","+r.top+","+r.right+","+r.bottom+")");
		    			// The rect must lie inside bitmap, or createBitmap throws
		    			// IllegalArgumentException, which the RuntimeException handler below turns
		    			// into a false result.
		    			Bitmap bmCropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		    			
	    	    		 /* scale to height with aspect ratio same */
		    			int desiredWidth = 1024;
		    	    	float ratio = r.height()/(float)r.width();
		    	    	// Width is fixed at 1024 and the height keeps the box's aspect ratio. A
		    	    	// 512x128 box gives a ratio of 0.25 and a 1024x256 image. A box more than
		    	    	// 1024 times wider than it is tall gives height 0, which
		    	    	// createScaledBitmap rejects.
		    	    	int desiredHeight = (int) (desiredWidth * ratio); 
		    	    	Bitmap bmScaled = Bitmap.createScaledBitmap(bmCropped, desiredWidth, desiredHeight, true);
		    	    	// A box already at that size comes back as the same bitmap, which is still used
		    	    	if (bmScaled != bmCropped) bmCropped.recycle();
		                // The copy holds the pixels as ARGB_8888 for ReadFile.readBitmap, whatever
		                // the scaled bitmap's config; the scaled bitmap is recycled at once to
		                // keep peak memory down.
		                Bitmap bmCopy = bmScaled.copy(Bitmap.Config.ARGB_8888, false);
		                bmScaled.recycle();
		                
		                // Progress is published before recognition, so a box counts as done once
		                // its OCR starts.
		                publishProgress();
		    	    	baseApi.setImage(ReadFile.readBitmap(bmCopy));
		    			String text = baseApi.getUTF8Text();
		    			bmCopy.recycle();
		    			
		    			Log.d(LOG_TAG, "text : " +text);
		    			Log.d(LOG_TAG, "meanConfidence : " +baseApi.meanConfidence());
		    			int[] wordConfidences = baseApi.wordConfidences();
		    			if ( wordConfidences != null ) { 
		    				for (int j=0; j<wordConfidences.length; ++j) {
		    					Log.d(LOG_TAG, "wc" + j + " : " +wordConfidences[j]);
		    				}
		    			}
		    			
		    			// quality control
		    			if ( baseApi.meanConfidence() > 50 )  {
			    			allText.append(text).append("\n");
			    			textLines.add(new TextLine(idx,side,text,r));
			    			
			    			++idx;
		    			}
		    	    }
		    	}
		    	else {
		    		/* OCR */ 
	                baseApi.setImage(ReadFile.readBitmap(this.bitmap));
	                String ocrText = baseApi.getUTF8Text();
	                allText.append(ocrText).append("\n");
	    			textLines.add(new TextLine(0,side,ocrText,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight())));
		    	}
	            
				// no text so no need to send off one result
				if (allText == null || allText.toString().trim().equals("")) 
				{
					// This is also reached when the confidence filter dropped every box. The
					// callback then gets finishScan.
					return false;
				}
				// result is only built on this path, and onPostExecute passes it on only when true
				// is returned.
				result = new OcrResult();
				result.setSide(side);
				result.setText(allText.toString());
				result.setTextLines(textLines);
	        	
	        	return true;
				
	        } catch (RuntimeException e) {
	        	// An unknown page segmentation mode name and bitmap creation errors arrive here as
	        	// RuntimeExceptions and end the scan with false.
	        	Log.e("OcrRecognizeAsyncTask", "Caught RuntimeException in request to Tesseract. Setting state to CONTINUOUS_STOPPED.");
	            e.printStackTrace();
	            return false;
	        } catch (OutOfMemoryError e) {
	            this.outOfMemory = true;
	            Log.w(LOG_TAG, "out of memory", e);
	            return false;
	        } catch (Throwable e) {
	            // Other errors are wrapped and rethrown; the finally block still ends the engine
	            // first.
	            Log.e(LOG_TAG, "Unexpected exception caught", e);
	            throw new RuntimeException(e);
	        } finally {
	            if (null != baseApi) {
	                try {
						// end() runs on every exit, including the early returns on cancellation,
						// and releases the native engine.
						baseApi.end();
					} catch (NullPointerException ignore) {}           
	            }
	            // Asks the VM to run pending finalizers and collect garbage once the large bitmaps
	            // of this scan are done with.
	            System.runFinalization();
	            System.gc();
	        }
	    }
	    
	    /**
		 * Returns the page segmentation mode defined in preferences as an integer
		 */
		private int getPageSegMode(SharedPreferences prefs) {
			// The stored name is compared with pageSegModes by position, so the array's order must
			// match this chain: 0 gives PSM_AUTO_OSD, 1 PSM_AUTO, up to 7 for
			// PSM_SINGLE_BLOCK_VERT_TEXT. A missing preference falls back to index 0.
			String modeName = prefs.getString("preference_page_segmentation_mode", pageSegModes[0]);
			int pageSegMode;
			if (modeName.equals(pageSegModes[0])) {
				pageSegMode = TessBaseAPI.PageSegMode.PSM_AUTO_OSD;
			} else if (modeName.equals(pageSegModes[1])) {
				pageSegMode = TessBaseAPI.PageSegMode.PSM_AUTO;
			} else if (modeName.equals(pageSegModes[2])) {
				pageSegMode = TessBaseAPI.PageSegMode.PSM_SINGLE_BLOCK;
			} else if (modeName.equals(pageSegModes[3])) {
				pageSegMode = TessBaseAPI.PageSegMode.PSM_SINGLE_CHAR;
			} else if (modeName.equals(pageSegModes[4])) {
				pageSegMode = TessBaseAPI.PageSegMode.PSM_SINGLE_COLUMN;
			} else if (modeName.equals(pageSegModes[5])) {
				pageSegMode = TessBaseAPI.PageSegMode.PSM_SINGLE_LINE;
			} else if (modeName.equals(pageSegModes[6])) {
				pageSegMode = TessBaseAPI.PageSegMode.PSM_SINGLE_WORD;
			} else if (modeName.equals(pageSegModes[7])) {
				pageSegMode = TessBaseAPI.PageSegMode.PSM_SINGLE_BLOCK_VERT_TEXT;
			}  else {
				// An unmatched name throws; doInBackground catches this as a RuntimeException and
				// returns false.
				throw new RuntimeException("Unknown page segementation mode : " + modeName);
			}
			return pageSegMode;
		}
		
		@Override
	    protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	        
	        // Out-of-memory is reported even after cancellation; otherwise a cancelled task
	        // reports nothing, and a false result, such as an empty scan, goes to finishScan.
	        if (outOfMemory) {
	            this.callback.showError(R.string.oomErrorMsg);
	        } else if (!ProgressCallbackJNIWrapper.isCancelled()) {
	            if (result) {
	                this.callback.onOcrResult(this.result);
	            } else {
	                this.callback.finishScan();
	            }
	        }
	    }

}
