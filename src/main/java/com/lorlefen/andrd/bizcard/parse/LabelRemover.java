package com.lorlefen.andrd.bizcard.parse;

import com.lorlefen.andrd.bizcard.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LabelRemover {
	private final static String TAG = LabelRemover.class.getSimpleName();
	


	/** labels to remove */

	//simplified to use only most common pieces
	public static final Pattern emailLabelPattern = Pattern.compile("\\bemail\\b", Pattern.CASE_INSENSITIVE);
	
	/**
	 * The optional letters let "ph", "phone", "off", "office", "mob" and "mobile" all count as
	 * labels.
	 */
	public static final Pattern phoneLabelPattern = Pattern.compile("\\b(main|direct|pho?n?e?|work|offi?c?e?|tel|cell|mobi?l?e?|fax)\\b", Pattern.CASE_INSENSITIVE);
	
	public static final Pattern webLabelPattern = Pattern.compile("\\b(online|web)\\b", Pattern.CASE_INSENSITIVE);
	
	

	private static final Pattern [] labelPatterns = new Pattern [] {
		emailLabelPattern,
		phoneLabelPattern,
		webLabelPattern
	};

	
	
	/**
	 * Splits on single whitespace characters and rejoins kept tokens with one space. A token is
	 * dropped whole when a label sits in it between word boundaries, so "Tel:5551234" goes
	 * together with its number.
	 */
	public static String stripLabels(String line) {
		Log.d(TAG, "text : "+line);
		
		StringBuilder sb = new StringBuilder();
		
		String[] writtenWords = line.split("\\s");
		//test each word with all patterns
		
		for (String word : writtenWords) {
			boolean match = false;
			for (Pattern labelPattern : labelPatterns) {
    			Matcher m = labelPattern.matcher(word);
    			if (m.find()) {//we have a match
    				match = true;
    				break;
    			}
    		}
			
			if (!match) {//**include word that does not match any labels
				//append space
				if (!sb.toString().isEmpty()) {
					sb.append(" ");
				}
				sb.append(word);
			}

		}
		
		return sb.toString();
	}
	
	
	
	
	
	
}
