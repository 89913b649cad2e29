/*
 * Click handler that adds a blank item to one contact-edit section by passing its stored context,
 * category, inflater and section group to FragmentContactEdit.addComponentView. The empty Integer
 * array gives no insert position, unlike the item drop handler, which passes the index of the
 * target item in that array.
 */
package com.lorlefen.andrd.bizcard.contact.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlefen.andrd.bizcard.dto.Category;

class AddItemClickListener implements View.OnClickListener {
	private final Context context;
	private final LayoutInflater inflater;
	private final Category category;
	private final ViewGroup group;
    private final ViewGroup[] groups;
    final FragmentContactEdit fragment;
	
	AddItemClickListener(FragmentContactEdit fragment, Context context, 
			Category category, LayoutInflater inflater, 
			ViewGroup group, ViewGroup[] groups) {
		this.fragment = fragment;
		this.context = context;
		this.category = category;
		this.inflater = inflater;
		this.group = group;
		this.groups = groups;
	}

	@Override
	public void onClick(View view) {
		// add a new item to this section
    	fragment.addComponentView(
    			context, category, inflater, group, groups, new Integer[0]);
	}
}
