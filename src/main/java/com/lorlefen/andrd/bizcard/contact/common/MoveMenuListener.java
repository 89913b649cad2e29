/*
 * Builds a fresh popup on each click, listing every category except oldCategory. Each item's id
 * and order are both set to its ordinal, so the items keep declaration order. The picked item goes
 * to a MenuItemClickListener, which receives this listener together with the text, groups and pair
 * it needs to move the item. All fields are set in the constructor and stay the same between
 * clicks.
 */
package com.lorlefen.andrd.bizcard.contact.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.dto.Category;

/**
 * Shows a popup menu of the other categories; the picked one receives the item. Each menu item's
 * id is the Category ordinal, which ItemReplaceRunnable uses as an index.
 */
class MoveMenuListener implements View.OnClickListener {
	final FragmentContactEdit fragment;
	private final View categoryButton;
	private final Category oldCategory;
	private final EditText text;
	private final ViewGroup parentGroup;
	private final ViewGroup itemGroup;
	private final Context context;
	private final LayoutInflater inflater;
	private final ViewGroup[] groups;
	private final CardDetailValuePair pair;

	MoveMenuListener(FragmentContactEdit fragment, View categoryButton, Category oldCategory,
			EditText text, ViewGroup parentGroup, ViewGroup itemGroup, Context context,
			LayoutInflater inflater, ViewGroup[] groups, CardDetailValuePair pair) {
		this.fragment = fragment;
		this.categoryButton = categoryButton;
		this.oldCategory = oldCategory;
		this.text = text;
		this.parentGroup = parentGroup;
		this.itemGroup = itemGroup;
		this.context = context;
		this.inflater = inflater;
		this.groups = groups;
		this.pair = pair;
	}

	@Override
	public void onClick(View v) {
		// Anchored to categoryButton, not to the clicked view v.
		PopupMenu popup = new PopupMenu(context, categoryButton);
		for (Category category : Category.values()) {
			if (category != oldCategory) {
				// Example: with oldCategory at ordinal 1, the items get ids 0, 2 and onward, and
				// each id maps back to Category.values()[id].
				popup.getMenu().add(Menu.NONE, category.ordinal(), category.ordinal(), category.getLabel());
			}
		}
		popup.setOnMenuItemClickListener(new MenuItemClickListener(
				this, text, parentGroup, itemGroup, context, inflater, groups, pair));
		popup.show();
	}
}
