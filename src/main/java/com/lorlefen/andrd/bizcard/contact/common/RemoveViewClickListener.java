/*
 * A click handler that detaches the stored view from the stored parent group. The view removed is
 * the one given at construction, not necessarily the clicked one.
 */
package com.lorlefen.andrd.bizcard.contact.common;

import android.view.View;
import android.view.ViewGroup;

/**
 * Removes the given view from its parent group when clicked.
 */
class RemoveViewClickListener implements View.OnClickListener {
	private final ViewGroup parentGroup;
    private final View view;
    final FragmentContactEdit fragment;
    
    RemoveViewClickListener(FragmentContactEdit fragment, ViewGroup parentGroup, View view) {
    	this.fragment = fragment;
    	this.parentGroup = parentGroup;
        this.view = view;
    }
    
    public void onClick(View v) {
    	parentGroup.removeView(view);
    }
}
