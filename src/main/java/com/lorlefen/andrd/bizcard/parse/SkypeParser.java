/*
 * Extracts Skype names from a card line. Every run of non-space characters that follows 'skype',
 * up to ten spaces, one non-letter and up to ten more spaces becomes an IM pair, and that run is
 * cut from the line text. For example, 'Skype: jo.smith' gives the pair 'jo.smith' and leaves
 * 'Skype: '.
 */
package com.lorlefen.andrd.bizcard.parse;

import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SkypeParser implements CardLineParser {
	private final static String TAG = SkypeParser.class.getSimpleName();

	//clear look behind, broader delimiter, no space separate username
	private static final Pattern skypePattern = Pattern.compile("(?<=skype\\s{0,10}[^\\p{L}]\\s{0,10})([^\\s]+)", Pattern.CASE_INSENSITIVE);
	
	@Override
	public List parse(TextLine textLine) {
		Log.d(TAG, "line : "+textLine.getText());
		List pairs = new ArrayList();
		
		extractSkype(textLine, pairs);
		
		return pairs;
	}

	
	private void extractSkype(TextLine textLine, List pairs) {
    	StringBuffer buff = new StringBuffer();
    	
		Matcher matcher = skypePattern.matcher(textLine.getText());
    	while (matcher.find()) {
    		String matched = matcher.group();
    		Log.d(TAG, "matched skype : "+matched);

    		String user = skypePattern.matcher(matched).replaceAll("");

    		pairs.add(new CardDetailValuePair(textLine.getSide(), ContactFieldType.IM_SKYPE, user));

    		// The empty replacement drops only the name, so the 'skype' label and separator stay
    		// in the leftover text.
    		matcher.appendReplacement(buff, "");
    	}
    	matcher.appendTail(buff);
    	
    	textLine.setText(buff.toString());
	}


	
}
