/*
 * Rebuilds one item as the type picked in a popup menu. It runs later on the fragment's handler,
 * where MenuItemClickListener posts it. It saves the text, removes the old item, appends a new
 * view to the chosen section and applies the type. It then restores the pair and text and scrolls
 * to the new item.
 */
package com.lorlefen.andrd.bizcard.contact.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.dto.Category;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;

class ItemReplaceRunnable implements Runnable {
	final MenuItemClickListener source;
	private final EditText text;
	private final ViewGroup parentGroup;
	private final ViewGroup itemGroup;
	private final MenuItem item;
	private final Context context;
	private final LayoutInflater inflater;
	private final ViewGroup[] groups;
	private final CardDetailValuePair pair;
	
	ItemReplaceRunnable(MenuItemClickListener source, EditText text, 
			ViewGroup parentGroup, ViewGroup itemGroup, MenuItem item,
			Context context, LayoutInflater inflater,
			ViewGroup[] groups, CardDetailValuePair pair) {
		
		this.source = source;		
		this.text = text;
		this.parentGroup = parentGroup;
		this.itemGroup = itemGroup;
		this.item = item;
		this.context = context;
		this.inflater = inflater;
		this.groups = groups;
		this.pair = pair;
	}

	public void run() {
		// The text is captured before removeView, so the typed value survives the rebuild.
		final String s = this.text.getText().toString();
		parentGroup.removeView(itemGroup);

        // The menu item id indexes both Category.values() and groups, so ids must match category
        // ordinals. For example, id 1 selects Category.values()[1] and groups[1].
        final int itemId = item.getItemId();
		
		View newItemView = source.host.fragment.addComponentView(
				context, Category.values()[itemId], inflater, 
				groups[itemId], groups, new Integer[0]);
		
		source.host.fragment.applyType(
	        	newItemView, pair, Category.values()[itemId]);
		
		newItemView.setTag(pair);
		final EditText nText = (EditText)newItemView.findViewById(R.id.contactItemValue);
		nText.setText(s);
		
		//scroll so this item is top of view
		ScrollView sv = (ScrollView)source.host.fragment.getView().findViewById(R.id.scroll_container);
		// The scroll target is the section's top plus the text field's top within its own parent.
		// A section at 600 with the field at 40 scrolls to 640.
		int sectionTop = groups[itemId].getTop();
		int itemTop = nText.getTop();
		sv.smoothScrollTo(0, sectionTop + itemTop);
	}
}
