/*
 * Takes every host-like token out of a line (letters, digits, dots or hyphens ending in a dot and
 * a two-to-four-letter suffix) as a WEBSITE pair and cuts it from the text; it runs last in
 * ContactTextParser's chain, so it sees only what earlier parsers left.
 */
package com.lorlefen.andrd.bizcard.parse;

import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebsiteExtractor implements CardLineParser {

	private static final String logTag = WebsiteExtractor.class.getSimpleName();
	
    private static final Pattern websitePattern = Pattern.compile("\\b[a-z0-9.-]+\\.[a-z]{2,4}\\b", Pattern.CASE_INSENSITIVE);
    
	@Override
	public List parse(TextLine line) {
		Log.d(logTag, "line : " + line.getText());
		List pairs = new ArrayList();
		
		
		StringBuffer buff = new StringBuffer();
		Matcher m = websitePattern.matcher(line.getText());
		while (m.find()) {
		    String match = m.group();
		    Log.d(logTag, "matched : " + match);
		    pairs.add(new CardDetailValuePair(line.getSide(), ContactFieldType.WEBSITE, match));
		    // Replace what was found with empty string 	
		    m.appendReplacement(buff, "");		    	
		}
		m.appendTail(buff);
		line.setText(buff.toString());
		
		return pairs;
	}
	
}
