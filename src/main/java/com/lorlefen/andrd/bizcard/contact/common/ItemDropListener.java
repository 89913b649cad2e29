/*
 * Drop handler set on views inside item layouts. The view dropped on sits inside an item layout,
 * and that layout's parent is the section group. On a drop, it reads the dragged view from the
 * drag's local state, which ItemLongClickListener sets to the long-pressed view. It then saves the
 * item's CardDetailValuePair tag and typed text and asks FragmentContactEdit.addComponentView for
 * a new view at the drop position. Next it removes the old item, applies the type and restores the
 * tag and text on the new view.
 */
package com.lorlefen.andrd.bizcard.contact.common;

import android.annotation.SuppressLint;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.dto.Category;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;

/**
 * Handles a drop on an item: moves the dragged item to the position of the item
 * dropped on, in that item's section.
 */

class ItemDropListener implements View.OnDragListener {

	final FragmentContactEdit fragment;
	
	private final LayoutInflater inflater;
	private final ViewGroup[] groups;
	

	public ItemDropListener(FragmentContactEdit fragment, LayoutInflater inflater, ViewGroup[] groups) {
		this.fragment = fragment;
		this.inflater = inflater;
		this.groups = groups;
	}
	
	@Override
	@SuppressLint("NewApi")
	public boolean onDrag(View droppedOn, DragEvent event) {
		View dropLinearLayout;
		
		 switch(event.getAction()) {
		    case DragEvent.ACTION_DRAG_STARTED:
		        //do nothing
		        break;
		    case DragEvent.ACTION_DRAG_ENTERED:
		    	//for entering a particular view
		        break;
		    case DragEvent.ACTION_DRAG_EXITED:
		    	//for exiting a particular view
		        break;
		    case DragEvent.ACTION_DROP:
		        if(event.getLocalState() instanceof View) {
		        	
		        	final View draggedView = (View) event.getLocalState();
		        	// This is the item layout that holds the view dropped on. It is compared below
		        	// with the dragged view's parent.
		        	dropLinearLayout = ((View) droppedOn.getParent());
		        	
		        	ViewGroup droppedViewParent = ((ViewGroup) draggedView.getParent());
		        	// setBackground exists from JELLY_BEAN on, so older versions use
		        	// setBackgroundDrawable to clear the item's background.
		        	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
		        		((View)droppedOn.getParent()).setBackground(null);
		        	}
		        	else{
		        		((View)droppedOn.getParent()).setBackgroundDrawable(null);
		        	}
		        	// The item is moved only when it is dropped on another item layout. A drop
		        	// within the dragged item's own layout changes nothing.
		        	if(droppedViewParent != dropLinearLayout){
		        		ViewGroup dragSource = (ViewGroup)draggedView.getParent();
		        		
		        		final EditText editText = (EditText)dragSource.findViewById(R.id.contactItemValue);	        		
	        			final ViewGroup parent = ((ViewGroup) (dragSource).getParent());	        			
	        			// The pair and the text are read while the old item is still attached,
	        			// because it is removed before they are copied to the new view.
	        			final CardDetailValuePair pair = (CardDetailValuePair) dragSource.getTag();	        			
	        			final String s = editText.getText().toString();
	        			
	        			//the type of the item dropped on gives the section of the new item
	        			ViewGroup dropDest = (ViewGroup)droppedOn.getParent();
	        			// The target item's DTO kind ordinal indexes both Category.values() and
	        			// groups, so both must keep the same order. For example, ordinal 2 selects
	        			// Category.values()[2] and groups[2].
	        			int categoryIndex = ((CardDetailValuePair)dropDest.getTag()).getValueType().getDtoKind().ordinal();
	        			
	        			// The position passed is the index of the target item layout within its
	        			// section group. If it is the fourth child, the array holds 3.
	        			View newItemView = fragment.addComponentView(
                                dragSource.getContext(), Category.values()[categoryIndex], inflater,
	        					groups[categoryIndex], groups,
	        					new Integer[] {((ViewGroup)droppedOn.getParent().getParent()).indexOfChild((View)droppedOn.getParent())});
	        			
	        			//remove the item from its old place
	        			parent.removeView(dragSource);
	        			
	        			// The type is applied only after the new view exists and the old one is
	        			// gone. Then the saved pair and text are copied in.
	        			fragment.applyType(newItemView, pair,
								Category.values()[categoryIndex]);
	        			
	        			newItemView.setTag(pair);
	        			final EditText nText = (EditText)newItemView.findViewById(R.id.contactItemValue);	        		
						nText.setText(s);
		        	}
		        }
		        break;
		    case DragEvent.ACTION_DRAG_ENDED:
		        break;
		    case DragEvent.ACTION_DRAG_LOCATION:
		    	break;
		    default:
		        // Unknown actions return false. Every listed action breaks out and returns true.
		        return false;
		    }
		 return true;
	}
}
