/*
 * Pulls Facebook, LinkedIn and Twitter references out of one card line for the ContactTextParser
 * chain, which runs it after the email, phone and address parsers and before Skype and website
 * parsing. Each accepted match becomes a pair of the matching social type and is cut from the line
 * text, so later steps never see it. The steps run in a fixed order: Facebook, LinkedIn, the
 * twitter.com URL, then bare handles, each on the text left by the one before.
 */
package com.lorlefen.andrd.bizcard.parse;

import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialExtractor implements CardLineParser {

	private static final String logTag = SocialExtractor.class.getSimpleName();
		
	private static final List twitterPatterns = new ArrayList();
    private static final Pattern facebookPattern = Pattern.compile("\\b(facebook\\.com)[\\p{L}\\./-]+\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern linkedinPattern = Pattern.compile("\\b(linkedin\\.com)[\\p{L}\\./-]+\\b", Pattern.CASE_INSENSITIVE);
    
    static {
        twitterPatterns.add(Pattern.compile("\\b(twitter\\.com)[\\p{L}\\./-]+\\b", Pattern.CASE_INSENSITIVE));
        /** also possible, a bare @handle or #tag */
        twitterPatterns.add(Pattern.compile("\\s*[@#][\\p{L}\\.-]+\\b", Pattern.CASE_INSENSITIVE));
    }
	
	@Override
	public List parse(TextLine line) {
		Log.d(logTag, "line : " + line.getText());
		List pairs = new ArrayList();
		
		this.addFacebook(line, pairs);
		this.addLinkedIn(line, pairs);
		this.addTwitter(line, pairs);
		
		return pairs;
	}

	private boolean looksLikeEmail(String potential) {
		return EmailParser.emailPattern.matcher(potential).find();
	}
	
	private void addFacebook(TextLine line, List pairs) {
		StringBuffer buff = new StringBuffer();
		Matcher m = facebookPattern.matcher(line.getText());
		// appendReplacement runs only for accepted matches, so a rejected match is copied back
		// into the text by the next appendReplacement or by appendTail.
		while (m.find()) {
		    String match = m.group();
		    Log.d(logTag, "matched facebook : " + match);
		    // A match in which the email pattern finds something is left in the line instead of
		    // being stored.
		    if (looksLikeEmail(match)) {
		    	Log.d(logTag, "ignoring id : " + match);
		    } else {
		    	pairs.add(new CardDetailValuePair(line.getSide(), ContactFieldType.SOCIAL_FACEBOOK, match));
		    	// Replace what was found with empty string 	
		    	m.appendReplacement(buff, "");		    	
		    }
		}
		// Copies everything after the last removed match; with no accepted match the text is
		// rebuilt unchanged.
		m.appendTail(buff);
		line.setText(buff.toString());
	}

	private void addLinkedIn(TextLine line, List pairs) {
		StringBuffer buff = new StringBuffer();
		Matcher m = linkedinPattern.matcher(line.getText());
		while (m.find()) {
		    String match = m.group();
		    Log.d(logTag, "matched linkedIn : " + match);
		    if (looksLikeEmail(match)) {
		    	Log.d(logTag, "ignoring id : " + match);
		    } else {
		    	pairs.add(new CardDetailValuePair(line.getSide(), ContactFieldType.SOCIAL_LINKEDIN, match));
		    	// Replace what was found with empty string 	
		    	m.appendReplacement(buff, "");		    	
		    }
		}
		m.appendTail(buff);
		line.setText(buff.toString());
	}

	private void addTwitter(TextLine line, List pairs) {
		Iterator itr = twitterPatterns.iterator();
		while (itr.hasNext()) {
			Pattern pat = (Pattern) itr.next();
			StringBuffer buff = new StringBuffer();
			// Each pattern matches the text left by the previous one, so the handle pattern sees
			// only what the twitter.com pattern did not remove.
			Matcher m = pat.matcher(line.getText());
			while (m.find()) {
			    String match = m.group();
			    Log.d(logTag, "matched twitter : " + match);
			    if (looksLikeEmail(match)) {
			    	Log.d(logTag, "ignoring id : " + match);
			    } else {
			    	pairs.add(new CardDetailValuePair(line.getSide(), ContactFieldType.SOCIAL_TWITTER, match));
			    	// Replace what was found with empty string 	
			    	m.appendReplacement(buff, "");		    	
			    }
			}	
			m.appendTail(buff);
			line.setText(buff.toString());
		}
	}
	
}
