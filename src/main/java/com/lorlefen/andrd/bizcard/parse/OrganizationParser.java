/*
 * Marks a card text line as an organization when a letter word is followed by a company,
 * legal-form or institution marker such as Bank, Inc, LLC, Ltd or University. The patterns are
 * tried in array order, and the first hit ends the search. The whole line then becomes one
 * organization pair and its text is set to null.
 */
package com.lorlefen.andrd.bizcard.parse;

import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrganizationParser implements CardLineParser {
	private final static String TAG = OrganizationParser.class.getSimpleName();
	
//regex word chars and boundary/edges
//\p{L}
//\b

/** match things that are not labels, like actual org names*/

	/*
	// org	    
		Bank - Bank	
		INC - Inc.
		
		 * //if bank or inc. , then its organization regardless if other matching patterns
			*/
	
	private static final Pattern bankPattern = Pattern.compile("\\p{L}+\\s*\\b(bank.*|co\\.?|corp.*|company)\\b", Pattern.CASE_INSENSITIVE);
	/**
	 * The '.*' lets the marker run on, so 'Acme Incorporated' matches as well as 'Acme Inc.'.
	 */
	private static final Pattern incPattern = Pattern.compile("\\p{L}+\\s*\\b(i\\.?n\\.?c.*)\\b", Pattern.CASE_INSENSITIVE);
	
	private static final Pattern dbaPattern = Pattern.compile("\\p{L}+\\s*\\b(d\\.?/?b\\.?/?a\\.?/?|doing\\s+business\\s+as)\\b", Pattern.CASE_INSENSITIVE);
	
	/**
	 * An optional P, then one to three Ls, then C or P, so 'LLC', 'L.L.P.', 'PLLC', 'LP' and 'LC'
	 * all match.
	 */
	private static final Pattern pcPattern = Pattern.compile("\\p{L}+\\s*\\b((p\\.?)?(l\\.?){1,3}[cp])\\b", Pattern.CASE_INSENSITIVE);
	
	private static final Pattern ltdPattern = Pattern.compile("\\p{L}+\\s*\\b(l\\.?t\\.?d\\.?|limited)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern scPattern = Pattern.compile("\\p{L}+\\s*\\b([ps]\\.?c\\.?)\\b", Pattern.CASE_INSENSITIVE);

	/**
	 * 'chtd' counts only when a period follows, as in 'Chtd.'; the lookahead keeps the period out
	 * of the match.
	 */
	private static final Pattern nonprofitPattern = Pattern.compile("\\p{L}+\\s*\\b(association|chartered|chtd(?=\\.)|church|college|club|foundation|fund|institute|society|union|university|trust|syndicate)\\b", Pattern.CASE_INSENSITIVE);
	
	private static final Pattern [] orgPatterns = new Pattern [] {
		bankPattern,
		incPattern,
		dbaPattern,
		pcPattern,
		ltdPattern,
		scPattern,
		nonprofitPattern
	};
	

	@Override
	public List parse(TextLine textLine) {
		Log.d(TAG, "line : "+textLine.getText());
		List pairs = new ArrayList();
		
    	for (Pattern p : orgPatterns) {
    		Matcher m = p.matcher(textLine.getText());
    		if (m.find()) {
    			Log.d(TAG, "matched : "+textLine.getText());
    			pairs.add(new CardDetailValuePair(textLine.getSide(), ContactFieldType.ORGANIZATION, textLine.getText()));
    			textLine.setText(null);
    			break;
    		}
    	}

		
		return pairs;
	}

}
