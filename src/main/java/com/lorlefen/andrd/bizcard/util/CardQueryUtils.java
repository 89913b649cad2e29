package com.lorlefen.andrd.bizcard.util;

import android.text.TextUtils;

import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.list.SortDirection;
import com.lorlefen.andrd.bizcard.list.SortField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CardQueryUtils {

	/**
	 * Builds a SQL ORDER BY fragment, with name and company compared case-insensitively. For
	 * example, NAME with DESC gives "card.cache_name COLLATE NOCASE  DESC ".
	 */
	public static String buildOrderClause(SortField sortField,
			SortDirection sortDirection) {
		String orClause = "";
		switch (sortField) {
		case NAME:
			orClause = "card.cache_name COLLATE NOCASE ";
			break;
		case COMPANY:
			orClause = "card.cache_company COLLATE NOCASE ";
			break;
		case MODIFIED_DATE:
			orClause = "card.modified";
			break;
		}

		switch (sortDirection) {
		case ASC:
			orClause = orClause + " ASC ";
			break;
		case DESC:
			orClause = orClause + " DESC ";
		}

		return orClause;
	}

	/**
	 * Inputs are pipe-separated and index-aligned, so element i of each describes one detail. If
	 * any of the first three is empty, the result is an empty list.
	 */
	public static List<CardDetailValuePair> parseCardDetails(
			String allSideCppIds, String allValueTypes, String allValues,
			String allRects) {
		List cardVals = new ArrayList();
		if (TextUtils.isEmpty(allSideCppIds)
				|| TextUtils.isEmpty(allValueTypes)
				|| TextUtils.isEmpty(allValues)) {
			return cardVals;
		}

		String[] cppIds = allSideCppIds.split("\\|");
		String[] valTypes = allValueTypes.split("\\|");
		String[] values = allValues.split("\\|");
		String[] rects = null;
		if (allRects != null) {
			rects = allRects.split("\\|");
		}

		// Types and values must have at least as many elements as side ids, or indexing throws.
		for (int i = 0; i < cppIds.length; ++i) {
			int sideCppId = Integer.parseInt(cppIds[i]);
			ContactFieldType cft = ContactFieldType
					.fromId(Integer.parseInt(valTypes[i]));
			CardDetailValuePair vop = new CardDetailValuePair();
			vop.setSide(sideCppId);
			vop.setValueType(cft);
			vop.setValue(values[i]);

			// Rects are optional and may be shorter; details past its end get no rect.
			if ((rects != null) && (i < rects.length)) {
				vop.setRect(AppUtils.stringToRect(rects[i]));
			}
			cardVals.add(vop);
		}
		return cardVals;
	}

	/**
	 * Keeps the name at the first occurrence of each card id, in order. For example, ids "3|3|5"
	 * with names "A|B|C" give [A, C].
	 */
	public static List<String> parseUniqueNames(String allCardsIds,
			String nameSortFields) {
		List names = new ArrayList();
		if (TextUtils.isEmpty(allCardsIds) || TextUtils.isEmpty(nameSortFields)) {
			return names;
		}

		Set cardIdSet = new HashSet();
		String[] cardIds = allCardsIds.split("\\|");
		String[] nameSorts = nameSortFields.split("\\|");
		for (int i = 0; i < cardIds.length; ++i) {
			Long cardId = Long.valueOf(cardIds[i]);
			if (cardIdSet.contains(cardId)) {
				continue;
			}
			cardIdSet.add(cardId);
			names.add(nameSorts[i]);
		}
		return names;
	}
}
