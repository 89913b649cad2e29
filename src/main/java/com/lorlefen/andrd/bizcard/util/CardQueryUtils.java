/*
 * Turns list settings and pipe-joined database columns into query fragments and value objects.
 * buildOrderClause maps a sort field and direction to an ORDER BY expression. The two parse
 * methods split parallel '|' lists and pair their entries by index.
 */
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
	 * Field and direction are appended separately. For example, NAME with ASC gives
	 * "card.cache_name COLLATE NOCASE  ASC ", and MODIFIED_DATE with DESC gives "card.modified
	 * DESC ". Text columns sort case-insensitively.
	 */
	public static String buildOrderClause(SortField sortField,
			SortDirection sortDirection) {
		String orderClause = "";
		switch (sortField) {
		case NAME:
			orderClause = "card.cache_name COLLATE NOCASE ";
			break;
		case COMPANY:
			orderClause = "card.cache_company COLLATE NOCASE ";
			break;
		case MODIFIED_DATE:
			orderClause = "card.modified";
			break;
		}

		switch (sortDirection) {
		case ASC:
			orderClause = orderClause + " ASC ";
			break;
		case DESC:
			orderClause = orderClause + " DESC ";
		}

		return orderClause;
	}

	/**
	 * The sides, types and values lists are parallel, with entry i of each forming one pair, so
	 * the types and values lists need at least as many entries as sides. An empty sides, types or
	 * values string yields an empty list.
	 */
	public static List<CardDetailValuePair> parseCardDetails(
			String allSides, String allValueTypes, String allValues,
			String allRects) {
		List cardVals = new ArrayList();
		if (TextUtils.isEmpty(allSides)
				|| TextUtils.isEmpty(allValueTypes)
				|| TextUtils.isEmpty(allValues)) {
			return cardVals;
		}

		// String.split drops trailing empty entries, so a trailing "|" adds no extra pair.
		String[] sides = allSides.split("\\|");
		String[] valTypes = allValueTypes.split("\\|");
		String[] values = allValues.split("\\|");
		String[] rects = null;
		if (allRects != null) {
			rects = allRects.split("\\|");
		}

		// The sides list sets the pair count. For example, sides "1|2", types "3|4" and values
		// "a|b" give two pairs, (1,type 3,"a") and (2,type 4,"b").
		for (int i = 0; i < sides.length; ++i) {
			int side = Integer.parseInt(sides[i]);
			ContactFieldType type = ContactFieldType
					.fromId(Integer.parseInt(valTypes[i]));
			CardDetailValuePair pair = new CardDetailValuePair();
			pair.setSide(side);
			pair.setValueType(type);
			pair.setValue(values[i]);

			// Rectangles are optional. If the rect list is shorter, the later pairs simply get no
			// rect.
			if ((rects != null) && (i < rects.length)) {
				pair.setRect(AppUtils.stringToRect(rects[i]));
			}
			cardVals.add(pair);
		}
		return cardVals;
	}

	/**
	 * Keeps the content at the first occurrence of each note id, in order. For example, ids "3|3|5"
	 * with contents "A|B|C" give [A, C].
	 */
	public static List<String> parseUniqueNotes(String allNoteIds,
			String allNoteContents) {
		List notes = new ArrayList();
		if (TextUtils.isEmpty(allNoteIds) || TextUtils.isEmpty(allNoteContents)) {
			return notes;
		}

		Set noteIdSet = new HashSet();
		String[] noteIds = allNoteIds.split("\\|");
		String[] contents = allNoteContents.split("\\|");
		for (int i = 0; i < noteIds.length; ++i) {
			// Ids are compared as numbers, so "03" and "3" count as the same note. A non-numeric
			// id throws NumberFormatException.
			Long noteId = Long.valueOf(noteIds[i]);
			if (noteIdSet.contains(noteId)) {
				continue;
			}
			noteIdSet.add(noteId);
			notes.add(contents[i]);
		}
		return notes;
	}
}
