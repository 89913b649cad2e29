package com.lorlefen.andrd.bizcard.parse;

import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pulls phone numbers out of a card line and deletes each accepted number from the line text, so
 * later parsers in ContactTextParser do not see it again.
 */
public class PhoneExtractor implements CardLineParser {

	private static final String logTag = PhoneExtractor.class.getSimpleName();

	/** 
	 * Label Constants 
	 **/
	private final static String labelWord = "main|pho?n?e?|work|offi?c?e?|tel";
	/**
	 * A single letter wrapped in punctuation, such as "(w)", "[p]" or "(o)".
	 */
	private static final String labelPunct = "\\p{Punct}[wpo]\\p{Punct}";
	/**
	 * Optional spaces, a label word or punctuated letter, then any one character such as ":" or
	 * ".", then optional spaces. For example, "Tel: " matches as a whole.
	 */
	private static final String labelPattern = "(" + "[ ]*" + "(" + labelWord + "|" + labelPunct +")" + ".?" + "[ ]*" + ")";
	
	private final static String cellWord = "cell|mobi?l?e?";
	private static final String cellPunct = "\\p{Punct}[cm]\\p{Punct}";
	private static final String cellPattern = "(" + "[ ]*" + "(" + cellWord + "|" + cellPunct +")" + ".?" + "[ ]*" + ")";
	
	private final static String faxWord = "fax";
	private static final String faxPunct = "\\p{Punct}[f]\\p{Punct}";
	private static final String faxPattern = "(" + "[ ]*" + "(" + faxWord + "|" + faxPunct +")" + ".?" + "[ ]*" + ")";
	
    /**
     * we separate out cell/mobile patterns, work patterns and fax patterns.
     */
	private static final List workPatterns = new ArrayList();
	private static final List mobilePatterns = new ArrayList();
	private static final List faxPatterns = new ArrayList();
	
	/** 
	 * generic phone extension pattern (optional subpattern)
	 **/
    private static final Pattern extensionPattern = Pattern.compile("[ ]+((ext[\\p{L}.]*|xt\\p{L}*|x.)[ ]*\\d+)[ ]*", Pattern.CASE_INSENSITIVE);
    
	/** 
	 * generic phone pattern 
	 * This pattern must be compiled with Pattern.CASE_INSENSITIVE in 
	 * order to handle phone xten signifiers like "ext1234", "Ext 1234" etc.
	 **/
    private static final Pattern genericPhonePattern = Pattern.compile("(\\+\\d*[ ]*)?" + "\\d?" + "[-.]?" + "\\(?([\\d ]+)\\)?[-/ .]?([\\d ]+)[-/ .]?([\\d ]+)" +
    		        "((ext[\\p{L}.]*|xt\\p{L}*|x.)[ ]*\\d+)?", Pattern.CASE_INSENSITIVE);

    /** pattern to check for work label (used to remove label from phone value) **/
    private static final Pattern workLabelPattern = Pattern.compile(labelPattern, Pattern.CASE_INSENSITIVE);

    /** pattern to check for mobile label (used to remove label from phone value) **/
    private static final Pattern cellLabelPattern = Pattern.compile(cellPattern, Pattern.CASE_INSENSITIVE);

    /** pattern to check for fax label (used to remove label from phone value) **/
    private static final Pattern faxLabelPattern = Pattern.compile(faxPattern, Pattern.CASE_INSENSITIVE);
    
    static {
	    /** pattern for label before phone **/
    	workPatterns.add(Pattern.compile(labelPattern + "(\\+\\d*[ ]*)?" + "\\d?" + "[-.]?" + "\\(?([\\d ]+)\\)?[-/ .]?([\\d ]+)[-/ .]?([\\d ]+)" +
        		        "((ext[\\p{L}.]*|xt\\p{L}*|x.)[ ]*\\d+)?", Pattern.CASE_INSENSITIVE));
	    /** pattern for label after phone **/
    	workPatterns.add(Pattern.compile("(\\+\\d*[ ]*)?" + "\\d?" + "[-.]?" + "\\(?([\\d ]+)\\)?[-/ .]?([\\d ]+)[-/ .]?([\\d ]+)" +
            	        "((ext[\\p{L}.]*|xt\\p{L}*|x.)[ ]*\\d+)?" + labelPattern, Pattern.CASE_INSENSITIVE));
    	
	    /** pattern for label before phone **/
    	mobilePatterns.add(Pattern.compile(cellPattern + "(\\+\\d*[ ]*)?" + "\\d?" + "[-.]?" + "\\(?([\\d ]+)\\)?[-/ .]?([\\d ]+)[-/ .]?([\\d ]+)" +
        			        "((ext[\\p{L}.]*|xt\\p{L}*|x.)[ ]*\\d+)?", Pattern.CASE_INSENSITIVE));
        /** pattern for label after phone **/
        mobilePatterns.add(Pattern.compile("(\\+\\d*[ ]*)?" + "\\d?" + "[-.]?" + "\\(?([\\d ]+)\\)?[-/ .]?([\\d ]+)[-/ .]?([\\d ]+)" +
        	        "((ext[\\p{L}.]*|xt\\p{L}*|x.)[ ]*\\d+)?" + cellPattern, Pattern.CASE_INSENSITIVE));
        
	    /** pattern for label before phone **/
    	faxPatterns.add(Pattern.compile(faxPattern + "(\\+\\d*[ ]*)?" + "\\d?" + "[-.]?" + "\\(?([\\d ]+)\\)?[-/ .]?([\\d ]+)[-/ .]?([\\d ]+)" +
        			        "((ext[\\p{L}.]*|xt\\p{L}*|x.)[ ]*\\d+)?", Pattern.CASE_INSENSITIVE));
        /** pattern for label after phone **/
        faxPatterns.add(Pattern.compile("(\\+\\d*[ ]*)?" + "\\d?" + "[-.]?" + "\\(?([\\d ]+)\\)?[-/ .]?([\\d ]+)[-/ .]?([\\d ]+)" +
        	        "((ext[\\p{L}.]*|xt\\p{L}*|x.)[ ]*\\d+)?" + faxPattern, Pattern.CASE_INSENSITIVE));

    }

	@Override
	public List parse(TextLine line) {
		Log.d(logTag, "line : " + line.getText());
		List pairs = new ArrayList();
		
		// Labeled kinds run before the unlabeled pass so each number is typed by its own label.
		// The generic pattern at the end only sees numbers that no labeled pattern accepted, and
		// stores them as work.
		this.addWorkPhones(line, pairs);
		this.addMobilePhones(line, pairs);
		this.addFaxPhones(line, pairs);
		this.addOtherPhones(line, pairs);
		
		return pairs;
	}
	
	/**
	 * a number needs more than 7 digits and must not look like a zip code.
	 */
	private boolean isPlausiblePhone(String number) {
		// More than 7 means at least 8 digits. "555-1234" (7 digits) is rejected and "555 123
		// 4567" (10 digits) is kept.
		int minimumNumberOfDigits = 7;
		int digitCount = com.lorlefen.andrd.bizcard.text.DigitCounter.countDigits(number);
		boolean matches = (digitCount > minimumNumberOfDigits);
		matches = matches && !AddressParser.zipCodePattern.matcher(number).find();
		return matches;
	}
	
	/**
	 * Drops every whitespace character, so "555 123 4567" becomes "5551234567".
	 */
	private String stripWhitespace(String text) {
		StringBuilder builder = new StringBuilder();
		extensionPattern.matcher(text).find();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isWhitespace(c)) {
				builder.append(c);
			}
		}
		
		return builder.toString();
	}

	private void addWorkPhones(TextLine line, List pairs) {
		// Each list holds the label-before pattern first and the label-after one second. The
		// second pattern runs on whatever text the first left behind.
		Iterator itr = workPatterns.iterator();
		while (itr.hasNext()) {
			Pattern pat = (Pattern) itr.next();
			StringBuffer buff = new StringBuffer();
			Matcher m = pat.matcher(line.getText());
			// Only accepted matches are replaced. A rejected match is copied back into buff by the
			// next appendReplacement or by appendTail, so it stays in the line.
			while (m.find()) {
			    String match = m.group();
			    Log.d(logTag, "matched work : " + match);
			    
			    if (!isPlausiblePhone(this.stripWhitespace(match))) {
			    	Log.d(logTag, "ignoring number : " + match);
			    } else {
				    // remove labeling & trim up whitespace
				    match = workLabelPattern.matcher(match).replaceAll("");
				    // For example, "Tel: 555 123 4567" loses "Tel: " to the label pattern and is
				    // stored as "5551234567".
				    pairs.add(new CardDetailValuePair(line.getSide(), ContactFieldType.PHONE_WORK, stripWhitespace(match)));
				    // Replace what was found with empty string	    	
				    m.appendReplacement(buff, "");
			    }
			}
			
			// The line text is replaced before the next pattern runs, so each pattern sees only
			// what earlier patterns left.
			m.appendTail(buff);
			line.setText(buff.toString());
		}
	}

	/**
	 * Same steps as addWorkPhones, using the cell label patterns and storing PHONE_MOBILE.
	 */
	private void addMobilePhones(TextLine line, List pairs) {
		Iterator itr = mobilePatterns.iterator();
		while (itr.hasNext()) {
			Pattern pat = (Pattern) itr.next();
			StringBuffer buff = new StringBuffer();
			Matcher m = pat.matcher(line.getText());
			while (m.find()) {
			    String match = m.group();
			    Log.d(logTag, "matched cell : " + match);
			    
			    if (!isPlausiblePhone(this.stripWhitespace(match))) {
			    	Log.d(logTag, "ignoring number : " + match);
			    } else {
				    // remove labeling & trim up whitespace
				    match = cellLabelPattern.matcher(match).replaceAll("");
				    pairs.add(new CardDetailValuePair(line.getSide(), ContactFieldType.PHONE_MOBILE, stripWhitespace(match)));
				    // Replace what was found with empty string	    	
				    m.appendReplacement(buff, "");
			    }
			}
			
			m.appendTail(buff);
			line.setText(buff.toString());
		}
	}

	/**
	 * Same steps as addWorkPhones, using the fax label patterns and storing PHONE_FAX.
	 */
	private void addFaxPhones(TextLine line, List pairs) {
		Iterator itr = faxPatterns.iterator();
		while (itr.hasNext()) {
			Pattern pat = (Pattern) itr.next();
			StringBuffer buff = new StringBuffer();
			Matcher m = pat.matcher(line.getText());
			while (m.find()) {
			    String match = m.group();
			    Log.d(logTag, "matched fax : " + match);
			    
			    if (!isPlausiblePhone(this.stripWhitespace(match))) {
			    	Log.d(logTag, "ignoring number : " + match);
			    } else {
				    // remove labeling & trim up whitespace
				    match = faxLabelPattern.matcher(match).replaceAll("");
				    pairs.add(new CardDetailValuePair(line.getSide(), ContactFieldType.PHONE_FAX, stripWhitespace(match)));
				    // Replace what was found with empty string	    	
				    m.appendReplacement(buff, "");
			    }
			}
			
			m.appendTail(buff);
			line.setText(buff.toString());
		}
	}

	/**
	 * A single pass with the unlabeled pattern. There is no label to strip, and every accepted
	 * number is stored as PHONE_WORK.
	 */
	private void addOtherPhones(TextLine line, List pairs) {
		StringBuffer buff = new StringBuffer();
		Matcher m = genericPhonePattern.matcher(line.getText());
		while (m.find()) {
		    String match = m.group();
		    Log.d(logTag, "matched non-specific : " + match);
		    
		    if (!isPlausiblePhone(this.stripWhitespace(match))) {
		    	Log.d(logTag, "ignoring number : " + match);
		    } else {
			    // trim up whitespace
			    pairs.add(new CardDetailValuePair(line.getSide(), ContactFieldType.PHONE_WORK, stripWhitespace(match)));
			    // Replace what was found with empty string	    	
			    m.appendReplacement(buff, "");
		    }
		}
		
		m.appendTail(buff);
		line.setText(buff.toString());
	}

}
