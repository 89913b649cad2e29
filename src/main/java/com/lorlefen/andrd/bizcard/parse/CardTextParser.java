package com.lorlefen.andrd.bizcard.parse;

import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Card text Parser: Processes OCR'ed business card text into its significant elements such as VCard fields.  
 *
 */
public class CardTextParser {
	private final static String TAG = CardTextParser.class.getSimpleName();
	
	//TODO maybe move patterns to their respective parser classes
	private static final Pattern emailPattern = Pattern.compile("[\\p{L}\\p{N}\\.-]+@([\\p{L}\\p{N}\\-]+\\.)+[\\p{L}]{2,4}", Pattern.CASE_INSENSITIVE);
	private static final Pattern phonePattern = Pattern.compile("\\(?(\\d{3})\\)?[-/ .]?(\\d{3})[-/ .]?(\\d{4})");
	private static final Pattern digitsPattern = Pattern.compile("\\p{N}+");
	
	//finds anything, must combine with matching count against ret. pattern if want matching word count, still better than java simple split()
	private static final Pattern namePattern = Pattern.compile("(\\b)?\\p{L}+(\\b)?", Pattern.CASE_INSENSITIVE);
	private static final Pattern organizationPattern = Pattern.compile("(\\b)?\\p{L}+(\\b)?", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Stamped on every pair this parser creates.
	 */
	private int side = 0;

	public CardTextParser(int side) {
		this.side = side;
	}

	/**
	 * Determines whether a line contains a non-trivial amount of noise. 
	 * @param line
	 * @return true if line contains noise, false otherwise
	 */
	private boolean isNoise (String line) {
		// The characters , space - . @ count as noise and everything else as content; a tie is not
		// noise. "J. Doe" has 2 noise and 4 content characters, so it stays.
		int numNoise=0;
		int numLegit=0;
		for (int i =0; i<line.length(); i++) {
			char c = line.charAt(i);
			if (c==',' || c==' ' || c=='-' ||c=='.' ||c=='@') {
				numNoise++;
			} else {
				numLegit++;
			}
		}
		return (numNoise > numLegit);
	}
	
	//sortz into types by matching
	public List parseText(String text) {//*ordered list
		List pairs = new ArrayList();
		
		//order - top to bottom
		String[] splits = text.split("\\n");
		
		//remove strange lines
		Set<String> candidates = new LinkedHashSet<String>();
		// The LinkedHashSet keeps top-to-bottom order and drops repeated lines, so a line printed
		// twice is parsed once.
		for (String line : splits) {
			if (isNoise(line)) {
				Log.d(TAG, "Ignoring line : "+line+" because of noise");
			} else {
				// Summing token lengths counts the non-whitespace characters of the line.
				String[] candidateSplits = line.split("[\\p{Z}\\s]");
				StringBuilder sb = new StringBuilder();
				
				int wordScore = 0;
				if (candidateSplits != null) {
    				for (String candidateSplit : candidateSplits) {
    					sb.append(candidateSplit).append(" ");
    					wordScore += candidateSplit.length();
    				}
				}

				
				// More than five are needed: "Tel 55" scores 3+2=5 and is dropped.
				if (wordScore > 5) {
					candidates.add(line);
				} else {
					Log.d(TAG, "Ignoring line : "+line+" parts : "+sb);
				}
			}
		}
		
		//*sequence of following tasks could matter
		List emails = parseEmails(candidates);//*regex task. seems to go 1st
		
		// Each step removes the lines it claims from candidates, and later steps see only what is
		// left. Moving a step changes which type a line ends up as.
		List phones;//*regex task. seems to go maybe 2nd
		if (candidates.size() > 0) {
			phones = parsePhones(candidates);
		} else {
			phones = new ArrayList();
		}
		
		CardDetailValuePair name;//*intelligent guess task
		if (candidates.size() > 0) {
			name = parseName(candidates);
		} else {
			name = null;
		}
		
		CardDetailValuePair organization;//*intelligent guess task
		// Organization is tried only when a name was found. With no name, the would-be
		// organization line falls through to addresses or other.
		if (name != null) {
			organization = parseOrganization(candidates);
		} else {
			organization = null;
		}
		
		List addresses;
		if (candidates.size() > 0) {
			addresses = parseAddresses(candidates);
		} else {
			addresses = new ArrayList();
		}
		
		CardDetailValuePair other;
		if (candidates.size() > 0) {
			other = parseOther(candidates);
		} else {
			other = null;
		}
		
		// Output order is name, organization, phones, emails, addresses, other, whatever order the
		// lines were parsed in.
		if (name != null) {
			pairs.add(name);
		}
		if (organization != null) {
			pairs.add(organization);
		}
		pairs.addAll(phones);
		pairs.addAll(emails);
		pairs.addAll(addresses);
		
		if (other != null) {
			pairs.add(other);
		}
		
		return pairs; 
	}
	
	//remove matching
	private List parseEmails(Set<String> candidates) {
		List pairs = new ArrayList();
		
		Iterator<String> it = candidates.iterator();
		while (it.hasNext()) {
			String line = it.next();
			Log.d(TAG, "email matcher. line : "+line);
			
    		Matcher matcher = emailPattern.matcher(line);
    		
			if (matcher.find()) {
				Log.d(TAG, "email matcher. matched : "+matcher.group());
				// The first email found is tagged work and later ones other. Only the first match
				// in a line is kept, and the whole line is removed.
				if (pairs.size() == 0) {//call first type as work
					pairs.add(new CardDetailValuePair(side, ContactFieldType.EMAIL_WORK, matcher.group()));
				} else {
					pairs.add(new CardDetailValuePair(side, ContactFieldType.EMAIL_OTHER, matcher.group()));
				}
				
				//remove matched text
				it.remove();
			}
    	}

		
		return pairs;
	}
	
	//accept all
	private List parsePhones(Set<String> candidates) {
		List pairs = new ArrayList();
		
		Iterator<String> it = candidates.iterator();
		while (it.hasNext()) {
			String line = it.next();
			Log.d(TAG, "phone matcher. line : "+line);
			
    		Matcher matcher = phonePattern.matcher(line);
			if (matcher.find()) {
				Log.d(TAG, "phone matcher. matched : "+matcher.group());
				// The first phone is mobile and later ones other. Only the first number in a line
				// is kept, and the whole line is removed.
				if (pairs.size() == 0) {//call first type as mobile
					pairs.add(new CardDetailValuePair(side, ContactFieldType.PHONE_MOBILE, matcher.group()));
				} else {
					pairs.add(new CardDetailValuePair(side, ContactFieldType.PHONE_OTHER, matcher.group()));
				}
				
				//remove matched text
				it.remove();
			}
    	}

		
		return pairs;
	}
	
	//match number in line then get whole line
	private List parseAddresses(Set<String> candidates) {
		List pairs = new ArrayList();
		
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = candidates.iterator();
		while (it.hasNext()) {
			String line = it.next();
			Log.d(TAG, "address matcher. line : "+line);
			
    		// A line with any digit opens an address, and following digit-free lines are appended.
    		// The next digit line closes it as ADDR_WORK, so "12 Main St" plus "Springfield 12345"
    		// give one pair. Digit-free lines before the first digit line stay in candidates.
    		Matcher matcher = digitsPattern.matcher(line);
			if (matcher.find()) {
				Log.d(TAG, "address matcher. matched : "+matcher.group());
				//insert new
				boolean newline = false;
				if (sb.toString().length() > 0) {
					newline = true;
				}
				sb.append(line).append("\n");
				
				if (newline) {//add built and reset
					pairs.add(new CardDetailValuePair(side, ContactFieldType.ADDR_WORK, sb.toString()));
					sb = new StringBuilder();
				}
				
				//remove matched text
				it.remove();
				
				
			} else {//continue adding if existing address
				if (sb.toString().length() > 0) {
					sb.append(line).append("\n");
					
					//remove
					it.remove();
				}
			}
    	}
		
		// An address still open at the end, such as one opened by a lone digit line, is added as
		// ADDR_OTHER.
		if (sb.toString().length() > 0) {//last address
			pairs.add(new CardDetailValuePair(side, ContactFieldType.ADDR_OTHER, sb.toString()));
		}

		
		return pairs;
	}
	
	//simplest
	private CardDetailValuePair parseName(Set<String> candidates) {
		CardDetailValuePair pair = null;
		
		StringBuilder sb = new StringBuilder();
		
		Iterator<String> it = candidates.iterator();
		while (it.hasNext()) {
			String line = it.next();
			Log.d(TAG, "name matcher. line : "+line);

			//ignore lines with more non-letters than letters
				int letters = 0;
				int others = 0;
				// Spaces and punctuation count as others, so "J. R." (2 letters, 3 others) is
				// skipped.
				for (int i=0; i < line.length(); i++) {
					if (Character.isLetter(line.charAt(i))) {
						letters++;
					} else {
						others++;
					}
				}
				if (others > letters) {
					Log.d(TAG, "Ignoring line : "+line+" as it has less letter content");
					continue;
				}
			
			
    		Matcher matcher = namePattern.matcher(line);
    		
			// The name is every letter run of the line joined by spaces, so "Dr. Ann-Lee" gives
			// "Dr Ann Lee " with a trailing space.
			while (matcher.find()) {
				Log.d(TAG, "name matcher. matched : "+matcher.group());
				sb.append(matcher.group()).append(" ");
			}
			//first name match
			if (sb.length() > 0) {
				pair = new CardDetailValuePair(side, ContactFieldType.NAME, sb.toString());
				//remove matched name line
				it.remove();
				break;
			}
			

    	}
		
		return pair;
	}

	//simplest
	private CardDetailValuePair parseOrganization(Set<String> candidates) {
		CardDetailValuePair pair = null;
		
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = candidates.iterator();
		while (it.hasNext()) {
			String line = it.next();
			Log.d(TAG, "org matcher. line : "+line);
			
    		Matcher matcher = organizationPattern.matcher(line);
			// There is no letter-ratio check here, so the first remaining line with any letter
			// becomes the organization.
			while (matcher.find()) {
				Log.d(TAG, "org matcher. matched : "+matcher.group());
				sb.append(matcher.group()).append(" ");
			}
			//first org match
			if (sb.length() > 0) {
				pair = new CardDetailValuePair(side, ContactFieldType.ORGANIZATION, sb.toString());
				//remove matched org line
				it.remove();
				break;
			}

    	}
		
		return pair;
	}
	
	//self built, accept all
	private CardDetailValuePair parseOther(Set<String> candidates) {
		StringBuilder sb = new StringBuilder();
		
		Iterator<String> it = candidates.iterator();
		while (it.hasNext()) {
			String line = it.next();
			Log.d(TAG, "other matcher. line : "+line);
			// Everything left is gathered into one OTHER value, one line per "\n". The result is
			// null when nothing remains.
			sb.append(line).append("\n");
			it.remove();
    	}

		CardDetailValuePair pair = null;
		if (sb.length() > 0) {
			pair = new CardDetailValuePair(side, ContactFieldType.OTHER, sb.toString());
		}
		
		return pair;
	}
	
	
	
	
}
