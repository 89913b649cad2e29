package com.lorlefen.andrd.bizcard.parse;

import android.text.TextUtils;

import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Turns text lines into typed contact fields. Lines go through the parsers in a fixed order, and
 * each parser removes the text it consumed.
 */
public class ContactTextParser {

	private static final String logTag = ContactTextParser.class.getSimpleName();
	
	private int side = 0;
	
	/**
	 * @param side 0, the front, runs every parser plus the name/title/organization fallbacks,
	 * any other side runs a reduced set of parsers without fallbacks.
	 */
	public ContactTextParser(int side) {
		this.side = side;
	}
	
	/**
	 * we use this to weed out noisy phrases: more non letter/digit characters than letters and digits.
	 */
	private boolean isMostlyNoise(String text) {
		// Letters and digits are counted together. For example, "a-b-c" has 2 noise characters
		// against 3, so it is kept.
		int contentCount = 0;
		int noiseCount = 0;
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isLetterOrDigit(text.charAt(i))) {
				noiseCount++;
			} else {
				contentCount++;
			}				
		}
		
		return (noiseCount > contentCount);
	}
	
	private List filterByField(ContactFieldType type, List pairs) {
		List filtered = new ArrayList();
		Iterator itr = pairs.iterator();
		while (itr.hasNext()) {
			CardDetailValuePair pair = (CardDetailValuePair) itr.next();
			if (pair.getValueType().equals(type)) {
				filtered.add(pair);
			}
		}
		
		return filtered;
	}
	
	private List sortByHeight(List pairs) {
		List sorted = new ArrayList(pairs);
		Collections.sort(sorted, new HeightComparator(this));
		return sorted;
	}
	
	/**
	 * if we don't have any of a given type, the first unparsed line that is long enough
	 * is assigned to that type and removed from the unparsed lines.
	 */
	private void assignFallback(ContactFieldType type, List pairs, List unparsedLines) {
		// When more than one pair of this type exists, each must have a rect set, because
		// HeightComparator reads it.
		List filtered = this.filterByField(type, pairs);
		if (filtered.isEmpty()) {
			if (unparsedLines.size() > 0) {
				Iterator itr = unparsedLines.iterator();
				while (itr.hasNext()) {
					TextLine line = (TextLine) itr.next();
					String noLabels = LabelRemover.stripLabels(line.getText());
					/** for names, skip lines that match the name suffix noise pattern */
					if ((noLabels.trim().length() >= 5) && 
						(type != ContactFieldType.NAME || !NameSuffixParser.noisePattern.matcher(noLabels).find())) {
						CardDetailValuePair pair = new CardDetailValuePair(line.getSide(), type, noLabels);
						pair.setRect(line.getBounds());
						pairs.add(pair);
						// The removal relies on TextLine equality by index. The break right after
						// it stops the iterator from advancing over the changed list.
						unparsedLines.remove(line);
						break;
					}
				}
			}
		} else if (filtered.size() > 1) {
			/** if more than one, all but the first in ascending height order become other */
			List orderedByHeight = sortByHeight(filtered);
			// Collections.sort is stable, so among equal heights the earlier pair keeps the type.
			for (int i = 1; i < orderedByHeight.size(); i++) {
				CardDetailValuePair pair = (CardDetailValuePair) orderedByHeight.get(i);
				pair.setValueType(ContactFieldType.OTHER);
			}
		}
	}
	
	public List parse(List textElements) {
		List pairs = new ArrayList();

		int maxIndex = 0;
		Iterator itr = textElements.iterator();
		while (itr.hasNext()) {
			TextLine line = (TextLine) itr.next();
			if (line.getIndex() > maxIndex) {
				maxIndex = line.getIndex();
			}
		}
		
		// Each newline-separated part becomes its own TextLine with the parent's side and
		// bounds. The first part keeps the parent's index and later parts get fresh indices above
		// the running maximum. For example, with a maximum of 5, "A\nB" at index 2 gives "A" at 2
		// and "B" at 6. Indices must stay unique because TextLine equality is by index. The
		// caller's lines are never modified; later steps change only these copies.
		List flattenedByNewline = new ArrayList();
		Iterator textElementsItr = textElements.iterator();
		while (textElementsItr.hasNext()) {
			TextLine parentTextLine = (TextLine) textElementsItr.next();
			String[] parts = parentTextLine.getText().split("\\n");
			boolean first = true;
			for (String part : parts) {
				int index;
				if (first) {
					index = parentTextLine.getIndex();
					first = false;
				} else {
					index = maxIndex + 1;
					maxIndex = index;
				}
				flattenedByNewline.add(new TextLine(index, parentTextLine.getSide(), part, parentTextLine.getBounds()));
			}
		}
		
		/** cull out the noisy and too short parts before we do our parsing. */
		List culledByNoise = new ArrayList();
		Iterator flattenedItr = flattenedByNewline.iterator();
		while (flattenedItr.hasNext()) {
			TextLine line = (TextLine) flattenedItr.next();
			String[] parts = line.getText().split("\\n");
			StringBuilder builder = new StringBuilder();
			if (parts != null) {
				for (String part : parts) {
					// The noise check comes first. Parts that pass still need at least 5
					// non-whitespace characters, so "A B C D" is dropped.
					if (this.isMostlyNoise(part)) {
						Log.d(logTag, "Ignoring part : " + part + " because of noise");
					} else if (part.replaceAll("\\s", "").length() < 5) {
						Log.d(logTag, "Ignoring part : " + part + " because its too short : " + part.length());
					} else {
						if (builder.length() > 0) {
							builder.append("\n");
						}
						builder.append(part);
					}
				}
			}
			
			// A line whose parts were all dropped is left out entirely.
			if (builder.length() > 0) {
				Log.d(logTag, "remaining content : " + builder.toString());
				line.setText(builder.toString());
				culledByNoise.add(line);
			} else {
				Log.d(logTag, "Ignoring line : " + line.getText() + " parts : " + (builder));
			}
		}
		
		CardLineParser[] contactParsers;
		
		if (side == 0) {
			// important : parsers are order dependent.
			// types of things to parse on first are more easily identifiable and thus tend to remove obvious content from the text block
			contactParsers = new CardLineParser[] {
				new EmailParser(),
				new PhoneExtractor(),
				new OrganizationParser(),
				new TitleExtractor(),
				new NameSuffixParser(),
				new AddressParser(),
				new SocialExtractor(),
				new SkypeParser(),
				new WebsiteExtractor(),
			};
		} else {
			// The reduced set has no organization, title or name suffix parsing, and no fallbacks
			// run below.
			contactParsers = new CardLineParser[] {
				new EmailParser(),
				new PhoneExtractor(),
				new AddressParser(),
				new SocialExtractor(),
				new SkypeParser(),
				new WebsiteExtractor(),
			};
		}
		
		// Every parser sees every remaining line before the next parser starts, so its removals
		// are visible to all later parsers.
		for (CardLineParser parser : contactParsers) {
			Iterator lineItr = culledByNoise.iterator();
			while (lineItr.hasNext()) {
				TextLine line = (TextLine) lineItr.next();
				List parsed = parser.parse(line);
				Iterator parsedItr = parsed.iterator();
				while (parsedItr.hasNext()) {
					CardDetailValuePair pair = (CardDetailValuePair) parsedItr.next();
					pair.setRect(line.getBounds());
				}
				pairs.addAll(parsed);
				
				// if the line no longer contains any meaningful data,
				// go ahead and remove it from the line list.
				if (TextUtils.isEmpty(line.getText())) {
					// TextUtils.isEmpty also covers the null that TitleExtractor sets after taking
					// a whole line. Whitespace-only text is kept.
					lineItr.remove();
				}
			}
		}
		
		if (side == 0) {
			// now do our fallbacks, determine what is missing.
			assignFallback(ContactFieldType.NAME, pairs, culledByNoise);
			assignFallback(ContactFieldType.TITLE, pairs, culledByNoise);
			assignFallback(ContactFieldType.ORGANIZATION, pairs, culledByNoise);
		}
		
		// remaining unparsed lines are loaded as "other" type
		Iterator remainingItr = culledByNoise.iterator();
		while (remainingItr.hasNext()) {
			TextLine line = (TextLine) remainingItr.next();
			String noLabels = LabelRemover.stripLabels(line.getText());
			// Lines with 3 or fewer characters after label removal and trimming are not stored.
			if (noLabels.trim().length() > 3) {
				CardDetailValuePair pair = new CardDetailValuePair(line.getSide(), ContactFieldType.OTHER, noLabels);
				pair.setRect(line.getBounds());
				pairs.add(pair);
				remainingItr.remove();
			}
		}
		return pairs;
	}
			
}
