/*
 * Orders CardDetailValuePair objects by the height of their rect, shortest first;
 * ContactTextParser.sortByHeight uses it so that, among several pairs of one fallback field, the
 * shortest keeps its type and the rest become OTHER.
 */
package com.lorlefen.andrd.bizcard.parse;

import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;

import java.util.Comparator;

class HeightComparator implements Comparator {
	
	final ContactTextParser parser;

	HeightComparator(ContactTextParser parser) {
		this.parser = parser;
	}

	@Override
	public int compare(Object o1, Object o2) {
		CardDetailValuePair o1Pair = (CardDetailValuePair) o1;
		CardDetailValuePair o2Pair = (CardDetailValuePair) o2;
		
		return this.compareHeight(o1Pair, o2Pair);
	}
	
	public int compareHeight(CardDetailValuePair o1, CardDetailValuePair o2) {
		return o1.getRect().height() - o2.getRect().height();
	}
}
