/*
 * Collects what ItemReplaceRunnable needs to rebuild one item: its text field, the group it sits
 * in, the item view, the inflater, all section groups and its CardDetailValuePair.
 */
package com.lorlefen.andrd.bizcard.contact.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;

/**
 * Replace CardDetailValuePair view with a new view of different type (chosen by user)
 * 
 * The replacement is posted to the fragment's handler.
 */
class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
	
	private final EditText text;
	private final ViewGroup parentGroup;
	private final ViewGroup itemGroup;
	private final Context context;
	private final LayoutInflater inflater;
	private final ViewGroup[] groups;
	private final CardDetailValuePair pair;
	
	/**
	 * ItemReplaceRunnable reads this as source.host.fragment to reach addComponentView, applyType,
	 * the fragment view and the handler.
	 */
	final MoveMenuListener host;
	
	MenuItemClickListener(MoveMenuListener host, EditText text, 
			ViewGroup parentGroup, ViewGroup itemGroup,
			Context context, LayoutInflater inflater,
			ViewGroup[] groups, CardDetailValuePair pair) {
		
		this.host = host;
		this.text = text;
		this.parentGroup = parentGroup;
		this.itemGroup = itemGroup;
		this.context = context;
		this.inflater = inflater;
		this.groups = groups;
		this.pair = pair;
	}

	public boolean onMenuItemClick(MenuItem item) {
		
		ItemReplaceRunnable runnable = new ItemReplaceRunnable(
				this, text, parentGroup, itemGroup, item, context, inflater, groups, pair);
		
		// The view change is queued instead of being done inside the menu callback. Returning true
		// marks the click as handled.
		host.fragment.handler.post(runnable);
		
		return true;
	}
}
