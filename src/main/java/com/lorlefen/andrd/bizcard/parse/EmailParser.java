/*
 * Takes email addresses out of a card text line: each newline-separated piece is tried against a
 * loose email pattern, the first match becomes a work-email pair, and pieces with no match are
 * rejoined and written back as the line's remaining text.
 */
package com.lorlefen.andrd.bizcard.parse;

import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailParser implements CardLineParser {
	private final static String TAG = EmailParser.class.getSimpleName();
	
	//email
	public static final Pattern emailPattern = Pattern.compile("\\b[\\p{L}'\"0-9.()_%+-]+\\s*@\\s*[\\p{L}'\"0-9.()_%+-]+\\b", Pattern.CASE_INSENSITIVE);

	@Override
	public List parse(TextLine textLine) {
		Log.d(TAG, "line : "+textLine.getText());
		List pairs = new ArrayList();
		
		StringBuffer remaining = new StringBuffer();

		String[] splits = textLine.getText().split("\\n");
		for (String s : splits) {
			Matcher m = emailPattern.matcher(s);
	    	// A matching piece is consumed whole, so any other text on that piece is kept nowhere.
	    	if (m.find()) {
	    		String matched = m.group();
	    		Log.d(TAG, "matched : "+matched);
	    		String cleaned = matched.replaceAll("[Ee][Mm][Aa][Ii][Ll][^\\w]?", "").replaceAll("\\.\\.","\\.").replaceAll("\\s", "");
	    		
	    		pairs.add(new CardDetailValuePair(textLine.getSide(), ContactFieldType.EMAIL_WORK, cleaned ));
	    	} else {//keep unmatched line
	    		if (remaining.length() > 0) {
	    			remaining.append("\n");
	    		}
	    		remaining.append(s);
	    	}
	    	
		}
		//update left over
		textLine.setText(remaining.toString());
		
		return pairs;
	}

}
