/*
 * Parses OCR text off the UI thread and delivers one combined list of field pairs to a
 * ParseCallback, or reports a parse error. doInBackground fills the results field and
 * onPostExecute hands it on afterwards, unless ProgressCallbackJNIWrapper reports cancellation. An
 * empty ocrResults list yields true and an empty list.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.os.AsyncTask;

import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.ocr.OcrResult;
import com.lorlefen.andrd.bizcard.parse.CardTextParser;
import com.lorlefen.andrd.bizcard.parse.ContactTextParser;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns each side's OcrResult into CardDetailValuePairs and passes the side index to the parser.
 */
public final class ParseTextTask extends AsyncTask<Void, Void, Boolean> {
	private static final String LOG_TAG = ParseTextTask.class.getSimpleName();
    
    private final ParseCallback callback;
    
    private final List<OcrResult> ocrResults;
    private final boolean multiLine;
    
    private final List<CardDetailValuePair> results = new ArrayList<CardDetailValuePair>();

    public ParseTextTask(ParseCallback callback, List<OcrResult> ocrResults, boolean multiLine) { 
        this.callback = callback;
        
        this.ocrResults = ocrResults;
        this.multiLine = multiLine;

    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
    	Log.i(LOG_TAG, "parsing text ");
		for ( int i=0; i<this.ocrResults.size(); ++i ) {
			OcrResult res = this.ocrResults.get(i);
			Log.v(LOG_TAG, "parsing side : " + i);
			try {
    			// When multiLine is off, a side with at most one text line goes to CardTextParser
    			// as a single raw string. Every other side goes to ContactTextParser line by line,
    			// and with multiLine on that covers all sides.
    			if ( !multiLine && (res.getTextLines().size() <= 1) ) {
	    	    	// run CardTextParser which will return a list of CardDetailValuePair
	    	    	CardTextParser cParser = new CardTextParser(i);
	    	    	this.results.addAll(cParser.parseText(res.getText()));
    			}
    			else {
	    	    	ContactTextParser cParser = new ContactTextParser(i);
	    	    	this.results.addAll(cParser.parse(res.getTextLines()));
    			}
	    	} catch (Throwable e) {
	    		// A failure on any side stops the loop with false, so pairs already gathered from
	    		// earlier sides are never delivered.
	    		Log.e(LOG_TAG, "error parsing text : " + e, e);
	    		return false;
	    	}
		}
    	return true;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if ( !ProgressCallbackJNIWrapper.isCancelled() ) {
	        if ( result ) {
	        	this.callback.openContactAdder(results);
	        } 
	        else {
	        	this.callback.onParseError();
			}
        }
    }
	 
}
