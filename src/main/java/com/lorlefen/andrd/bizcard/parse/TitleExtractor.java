/*
 * Treats a whole line as a job title when any keyword pattern finds a whole-word, case-insensitive
 * hit, and stores the full line text as a TITLE pair. The patterns are tried in array order and
 * the first hit ends the search, so one line gives at most one pair.
 */
package com.lorlefen.andrd.bizcard.parse;

import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TitleExtractor implements CardLineParser {

	private static final String logTag = TitleExtractor.class.getSimpleName();
	
	/*
	 * Titles
	 * TODO : Need full research for titles and abbreviations
	 */
	private static final Pattern ceoPattern = Pattern.compile("\\b(ceo|cio|coo|vp|svp)\\b", Pattern.CASE_INSENSITIVE);
	// Note: "admin.*" matches "admin", "administrative", "administrator" no need for them
	private static final Pattern managerPattern = Pattern.compile("\\b(admin.*|manager|supervisor|executive|leader|director|president|officer|managing)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern engineerPattern = Pattern.compile("\\b(engineer|designer|artist|member|writer)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern clericalPattern = Pattern.compile("\\b(assistant|inspector|worker|technician|operator|accountant|secretary)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern agentPattern = Pattern.compile("\\b(agent|scientist|staff)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern[] titlePatterns = new Pattern[] {
		ceoPattern, managerPattern, engineerPattern, clericalPattern, agentPattern
	};

	@Override
	public List parse(TextLine line) {
		Log.d(logTag, "line : " + line.getText());
		List pairs = new ArrayList();
		// TODO : Is there a better way then this blunt brute force kind of thing?
		for (Pattern pattern : titlePatterns) {
			// Word boundaries keep "vp" from matching inside "vpn", while "VP Sales" matches.
			if (pattern.matcher(line.getText()).find()) {
				Log.d(logTag, "matched : " + line.getText());
				pairs.add(new CardDetailValuePair(line.getSide(), ContactFieldType.TITLE, line.getText()));
				// A null text counts as empty to TextUtils.isEmpty, so ContactTextParser drops the
				// line from every later parser and from its fallbacks.
				line.setText(null);
				break;
			}
		}
		
		return pairs;
	}
	
}
