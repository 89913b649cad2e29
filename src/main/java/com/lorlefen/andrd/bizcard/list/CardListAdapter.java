package com.lorlefen.andrd.bizcard.list;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.lorlefen.andrd.bizcard.util.CardQueryUtils;
import com.lorlefen.andrd.bizcard.util.ImageLoader;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Cursor-backed list of cards. Rows show name, two detail lines with search matches in bold red,
 * section separators for the current sort field, and either an action button or a checkbox
 * depending on selection mode.
 */
public class CardListAdapter extends CursorAdapter implements Filterable {
	private static final String TAG = CardListAdapter.class.getSimpleName(); 

	/** An inflater to reuse */
	private LayoutInflater inflater;
	
	/** Tracks section headers for efficiency */
	private int[] sectionHeaders;
	
	/** Image loader to reuse */
	private ImageLoader imageLoader;
	
	/** True if in selection mode (as opposed to normal navigation mode) */
	private boolean selectionMode = false;
	
	/** Back-reference to the fragment containing this list */
	private CardListFragment fragment;

	public CardListAdapter(Context context, CardListFragment fragment, Cursor c) {
		// With flags 0 no content observer is registered, so new rows arrive only through
		// swapCursor.
		super(context, c, 0);
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
        // One slot per row: 0 means not computed yet, 1 means the row opens a section, 2 means it
        // does not. A null cursor leaves no cache and no separators.
        sectionHeaders = c == null ? null : new int[c.getCount()];
	}

	/** Support swapping the cursor & resetting the common section headers cache */
	@Override
	public Cursor swapCursor(Cursor c) {
		Cursor oldCursor = super.swapCursor(c);
        // Cached section decisions belong to the old rows, so they are dropped here. This is the
        // only reset, so a change of sort field is only picked up through a new cursor.
        sectionHeaders = c == null ? null : new int[c.getCount()];
        return oldCursor;
	}
	
	/** Support other components controlling the mode of this list */
	public void enableSelectionMode() { selectionMode = true; }
	public void disableSelectionMode() { selectionMode = false;	}
	public boolean isSelectionMode() { return selectionMode; }
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.card_list_entry, parent,	false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		view.findViewById(R.id.itemContent).setBackgroundResource(R.drawable.cardlist_background);
		
		// Unpack the concatenated card detail columns into a list
		String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("storage_loc"));
		List<CardDetailValuePair> pairs = CardQueryUtils.parseCardDetails(
				cursor.getColumnIndex("concat_side") >= 0 ? cursor.getString(cursor.getColumnIndex("concat_side")) : null,
				cursor.getColumnIndex("concat_type") >= 0 ? cursor.getString(cursor.getColumnIndex("concat_type")) : null,
				cursor.getColumnIndex("concat_value") >= 0 ?cursor.getString(cursor.getColumnIndex("concat_value")) : null,
				null);
		
		// Read the info we need as well that was not part of card details
		Long modified = cursor.getColumnIndex("modified") >= 0 ? cursor.getLong(cursor.getColumnIndex("modified")) : null;
		// Notes stay null unless both note columns exist, which turns off the note fallback below.
		List<String> notes = null;
		if (cursor.getColumnIndex("concat_note_content") >= 0) {
			String flattenedContent = cursor.getString(cursor.getColumnIndex("concat_note_content"));
			String flattenedId = cursor.getColumnIndex("concat_note_id") >= 0 ? cursor.getString(cursor.getColumnIndex("concat_note_id")) : null;
			if (cursor.getColumnIndex("concat_note_id") >= 0) {
				notes = CardQueryUtils.parseUniqueNotes(flattenedId, flattenedContent);
			}
		}

		// Update image 
		ImageView iv = (ImageView) view.findViewById(R.id.cardlistImage);
		if (!TextUtils.isEmpty(imagePath)) {
			imageLoader.displayImage(imagePath, iv);
		} else {
			imageLoader.displayPlaceholder(R.drawable.importtext, iv);
		}

		// Update card text
		TextView title = (TextView) view.findViewById(R.id.cardlistTitle);
		TextView detailOne = (TextView) view.findViewById(R.id.cardlistDetailOne);
		TextView detailTwo = (TextView) view.findViewById(R.id.cardlistDetailTwo);
		// Views are recycled, so text from the previous row must be cleared first.
		title.setText("");
		detailOne.setText("");
		detailTwo.setText("");
		
		// Determine what should be in the title fields
		String nameVal = extractValue(pairs, ContactFieldType.NAME, false);
		if (nameVal != null) {
			title.setText(highlight(nameVal));
		}
		
		// Determine the text for the detail fields
		String titleVal = extractValue(pairs, ContactFieldType.TITLE, false);
		// Organization only counts if it contains the search query. Otherwise detailTwo falls back
		// to a matching detail.
		String orgVal = extractValue(pairs, ContactFieldType.ORGANIZATION, true);
		
		// Order for each line: title or organization, then the first highlightable remaining
		// detail, then the first note. Only the second line is limited to values that match the
		// query.
		if (titleVal == null) {
			Spanned highlightedVal = extractHighlightedDetail(pairs, false);
			if (highlightedVal != null) 
				detailOne.setText(highlightedVal);
			
			else if (notes != null) {
				Spanned highlightedNote = extractHighlightedNote(notes, false);
				if (highlightedNote != null)
					detailOne.setText(highlightedNote);
			}
		}
		else {
			Spanned highlightedVal = highlight(titleVal);
			if (highlightedVal != null)
				detailOne.setText(highlightedVal);
			
			else if (notes != null) {
				Spanned highlightedNote = extractHighlightedNote(notes, false);
				if (highlightedNote != null)
					detailOne.setText(highlightedNote);
			}
		}

		if (orgVal == null) {
			Spanned highlightedVal = extractHighlightedDetail(pairs, true);
			if (highlightedVal != null)
				detailTwo.setText(highlightedVal);
			
			else if (notes != null) {
				Spanned highlightedNote = extractHighlightedNote(notes, true);
				if (highlightedNote != null)
					detailTwo.setText(highlightedNote);
			}
		}
		else {
			Spanned highlightedVal = highlight(orgVal);
			if (highlightedVal != null)
				detailTwo.setText(highlightedVal);
			
			else if (notes != null) {
				Spanned highlightedNote = extractHighlightedNote(notes, true);
				if (highlightedNote != null)
					detailTwo.setText(highlightedNote);
			}
		}
		
		
		// Hide action button if in mode where user must select cards
		View action = view.findViewById(R.id.cardlistAction);
		CheckedTextView checkable = (CheckedTextView) view.findViewById(R.id.cardlistCheckable);
		
		action.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
		checkable.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
		
		// Display separators as needed, lazily calculated
		int position = cursor.getPosition();
		boolean isNewSection = false;
		if (sectionHeaders != null) {
			// The cache avoids stepping the cursor back on every rebind while scrolling.
			switch(sectionHeaders[position]) {
				case 1: isNewSection = true; break;
				case 2: isNewSection = false; break;
				default:
					// The first row always opens a section, which also keeps the lookbehind from
					// moving to position -1.
					if (position == 0) {
						isNewSection = true;
					} else if (fragment.getSortField() == SortField.NAME) {
						isNewSection = isNewSectionByField(cursor, nameVal, ContactFieldType.NAME);
					} else if (fragment.getSortField() == SortField.COMPANY) {
						isNewSection = isNewSectionByField(cursor, orgVal, ContactFieldType.ORGANIZATION);
					} else if (fragment.getSortField() == SortField.MODIFIED_DATE) {
						isNewSection = isNewMonth(cursor, modified);
					}			
					sectionHeaders[position] = isNewSection ? 1 : 2;
			}
		}
		
		TextView sectionSep = (TextView) view.findViewById(R.id.sectionSeparator);
		View itemSep = view.findViewById(R.id.itemSeparator);
		if (isNewSection) {
			if (fragment.getSortField() == SortField.NAME) {
				if (!TextUtils.isEmpty(nameVal)) {
					// The header shows the first character as stored, while the comparison ignores
					// case.
					sectionSep.setText(String.valueOf(nameVal.charAt(0)));
				} else { sectionSep.setText("-"); }
			} else if (fragment.getSortField() == SortField.COMPANY) {
				if (!TextUtils.isEmpty(orgVal)) {
					sectionSep.setText(String.valueOf(orgVal.charAt(0)));
				} else { sectionSep.setText("-"); }
			} else if (fragment.getSortField() == SortField.MODIFIED_DATE) {
				// Shows the short month name and year in the default locale.
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(modified);
				String monthName = c.getDisplayName (Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
				sectionSep.setText(monthName + " "+  c.get(Calendar.YEAR));
			}
			sectionSep.setVisibility(View.VISIBLE);
			itemSep.setVisibility(View.GONE);
		} else {
			sectionSep.setVisibility(View.GONE);
			itemSep.setVisibility(View.VISIBLE);
		}
		
		// Hide the action button when the activity asks for it
		if (((ActivityMain)fragment.getActivity()).hidesCardActions())
			view.findViewById(R.id.cardlistAction).setVisibility(View.GONE);
	}

	/**
	 * Determines if we're displaying at the beginning of a new letter/section by
	 * looking at the current and previous value for the given contact field type 
	 */
	private boolean isNewSectionByField(Cursor cursor, String currentValue,
			ContactFieldType fieldType) {
		// Move back one cursor position and find the previous card
		boolean newSection = false;
		// The cursor is shared with the adapter, so its position is restored before returning.
		int initialPos = cursor.getPosition();
		cursor.moveToPosition(initialPos - 1);
		
		List<CardDetailValuePair> previousPairs = CardQueryUtils.parseCardDetails(
				cursor.getColumnIndex("concat_side") >= 0 ? cursor.getString(cursor.getColumnIndex("concat_side")) : null,
				cursor.getColumnIndex("concat_type") >= 0 ? cursor.getString(cursor.getColumnIndex("concat_type")) : null,
				cursor.getColumnIndex("concat_value") >= 0 ? cursor.getString(cursor.getColumnIndex("concat_value")) : null,
				null);
		
		String previousValue = extractValue(previousPairs, fieldType, false);
		
		// A null current value never starts a section, and a null previous one always does. If
		// either value is empty, no section starts. Otherwise first letters are compared ignoring
		// case, so "apple" after "Avocado" stays in the same section.
		if (currentValue != null) {
			if (previousValue == null) {
				newSection = true;
			} else if (!(TextUtils.isEmpty(currentValue) || TextUtils.isEmpty(previousValue)) &&
				currentValue.toLowerCase().charAt(0) != previousValue.toLowerCase().charAt(0)) {
				newSection = true;
			}
		}
		
		cursor.moveToPosition(initialPos);
		return newSection;
	}
	
	/**
	 * Determines if we're displaying at the beginning of a new month section by
	 * comparing the modified date of the previous card to the provided one.
	 */
	private boolean isNewMonth(Cursor cursor, Long modified) {
		// Move back one cursor position and find the previous card
		boolean newSection = false;
		int initialPos = cursor.getPosition();
		cursor.moveToPosition(initialPos - 1);
		
		Long previousModified = null;
		if (cursor.getColumnIndex("modified") >= 0) 
			previousModified = cursor.getLong(cursor.getColumnIndex("modified"));
		
		if (previousModified != null && modified != null) {
			Calendar previous = Calendar.getInstance();
			previous.setTimeInMillis(previousModified);
			
			Calendar current = Calendar.getInstance();
			current.setTimeInMillis(modified);
			
			// Year is compared too, so the same month in different years still gets separate
			// sections.
			if (previous.get(Calendar.MONTH) != current.get(Calendar.MONTH)
					|| previous.get(Calendar.YEAR) != current.get(Calendar.YEAR)) {
				newSection = true;
			}
		}
		
		cursor.moveToPosition(initialPos);
		return newSection;
	}
	
	/** Get the value that matches the field type */
	private String extractValue(List<CardDetailValuePair> pairs, ContactFieldType fieldType, boolean alsoMatchQuery) {
		// Returns the first pair of the type and removes it from the caller's list. With
		// alsoMatchQuery and a non-empty query, the value must contain the query, ignoring case.
		// Returns null if nothing qualifies.
		for (Iterator<CardDetailValuePair> i = pairs.iterator(); i.hasNext();) {
			CardDetailValuePair pair = i.next();
			if (pair.getValueType().equals(fieldType)) {
				if (!alsoMatchQuery || (TextUtils.isEmpty(fragment.getSearchQuery()) ||
					pair.getValue().toUpperCase().contains(fragment.getSearchQuery().toUpperCase()))) {
					i.remove();
					return pair.getValue();
				}
			}
		}
		return null;
	}
	
	/** Get a highlighted string from the provided text, or null if there was no match */
	private Spanned highlight(String text) {
		// Returns null for null or empty text. Every case-insensitive occurrence of the query is
		// wrapped in a red bold font tag. For example "Ann Banner" with query "an" gives bold "An"
		// and "an" in "Ann Banner".
		Spanned value = null;
		if (!TextUtils.isEmpty(text)) {
			String query = fragment.getSearchQuery();
			if (!TextUtils.isEmpty(query)) {
				StringBuilder hValue = new StringBuilder();
				int matchIndex = indexOfIgnoreCase(text, query);
				if (matchIndex >= 0) {
					while (matchIndex >= 0) {
						final String prefix = "<font color='#ff0000'><b>";
						final String suffix ="</b></font>";
						String beforeStr = matchIndex == 0 ? "" : text.substring(0,matchIndex);
						String matchStr = text.substring(matchIndex,matchIndex+query.length());
						String afterStr = text.substring(matchIndex+query.length());
										
						// Build HTML highlighted string progressively							
						hValue.append(TextUtils.htmlEncode(beforeStr));
						hValue.append(prefix+TextUtils.htmlEncode(matchStr)+suffix);
						text = afterStr;
						matchIndex = indexOfIgnoreCase(text, query);
					}
					// Append the text after the last match
					hValue.append(TextUtils.htmlEncode(text));
				} else {
					hValue.append(TextUtils.htmlEncode(text));
				}
										
				value = hValue.length() > 0 ? Html.fromHtml(hValue.toString()) : null;
			} else {
				value = text.isEmpty() ? null : Html.fromHtml(TextUtils.htmlEncode(text));
			}
		}
		return value;
	}

	/**
	 * The index of the first case-insensitive match of query in text, or -1. The text is compared
	 * in place, so the index fits the text even where its upper case is longer, as for "ß".
	 */
	private static int indexOfIgnoreCase(String text, String query) {
		for (int i = 0; i + query.length() <= text.length(); i++) {
			if (text.regionMatches(true, i, query, 0, query.length())) return i;
		}
		return -1;
	}

	/** Grab first valid detail and convert to highlighted, or null if there were none */
	private Spanned extractHighlightedDetail(List<CardDetailValuePair> pairs, boolean restrictNonMatching) {
		Spanned value = null;
		// Only pairs left after earlier extractions are seen. The chosen one is removed so the
		// second detail line cannot repeat the first.
		for (Iterator<CardDetailValuePair> j = pairs.iterator(); j.hasNext();) {
			CardDetailValuePair pair = j.next();
			// Skip values we can't display if requested
			if (restrictNonMatching) {
				if (!TextUtils.isEmpty(fragment.getSearchQuery()) && 
					!pair.getValue().toUpperCase().contains(fragment.getSearchQuery().toUpperCase()))
						continue;
			}

			// Grab first valid detail and convert to highlighted 
			value = highlight(pair.getValue());
			if (value != null && value.length() > 0) {
				j.remove();
				return value;
			}
		}
		return null;
	}
	
	/** Grab first valid note and convert to highlighted, or null if there were none */
	private Spanned extractHighlightedNote(List<String> notes, boolean restrictNonMatching) {
		Spanned value = null;
		// Same rules as extractHighlightedDetail. The chosen note is removed from the shared list.
		for (Iterator<String> j = notes.iterator(); j.hasNext();) {
			String note = j.next();
			// Skip values we can't display if requested
			if (restrictNonMatching) {
				if (!TextUtils.isEmpty(fragment.getSearchQuery()) && 
					!note.toUpperCase().contains(fragment.getSearchQuery().toUpperCase()))
						continue;
			}
			// Grab first valid note and convert to highlighted 
			value = highlight(note);
			if (value != null && value.length() > 0) {
				j.remove();
				return value;
			}
		}
		return null;
	}
}
