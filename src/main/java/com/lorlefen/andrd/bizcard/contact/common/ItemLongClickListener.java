package com.lorlefen.andrd.bizcard.contact.common;

import android.content.ClipData;
import android.view.View;

import com.lorlefen.andrd.bizcard.R;

/**
 * Starts the drag effect. Inits drag indicator.
 */
class ItemLongClickListener implements View.OnLongClickListener {
	final FragmentContactEdit fragment;
	
	ItemLongClickListener(FragmentContactEdit fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * The view itself is the local state read by the drop listeners. The ClipData is empty because
	 * only local state is used. Returning true consumes the long click.
	 */
	public boolean onLongClick(View v) {
		
		//=== Drag Shadow Builder

	    View.DragShadowBuilder shadowBuilder = DrawableDragShadowBuilder.create(
	    		fragment.getActivity(), R.drawable.drag_indicator);
								    
	    // Start the drag
	    v.startDrag(ClipData.newPlainText("",""), // Data to be dragged
	                shadowBuilder,                // Drag shadow builder
	                v,                            // Local state: the dragged view
	                0);          // No need use of flags
	    
	    return true;
	}
	}
