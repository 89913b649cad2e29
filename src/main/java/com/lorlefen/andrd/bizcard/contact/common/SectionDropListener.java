/*
 * Drag listener on a view placed two levels below each section group. Its title bar is tinted on
 * ENTERED and reset to the normal title colour on EXITED, DROP and ENDED. On a drop, an item from
 * another section is rebuilt at the end of this section with its CardDetailValuePair and typed
 * text, and the old item is removed.
 */
package com.lorlefen.andrd.bizcard.contact.common;

import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.dto.Category;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;

/**
 * Handle drop on a section of the container.
 * 
 * Highlights the section title bar while a drag is over it, and moves a dropped
 * item from another section into this one.
 */
class SectionDropListener implements View.OnDragListener {

	final FragmentContactEdit fragment;

	private final LayoutInflater inflater;
	private final ViewGroup[] groups;

	public SectionDropListener(FragmentContactEdit fragment, LayoutInflater inflater, ViewGroup[] groups) {
		this.fragment = fragment;
		this.inflater = inflater;
		this.groups = groups;
	}

	@Override
	public boolean onDrag(final View section, final DragEvent event) {
		// The section group is looked up again on every event, since the same listener handles
		// every action.
		final ViewGroup dropLinearLayout = (ViewGroup) ((ViewGroup) section.getParent()).getParent();

		switch (event.getAction()) {

		case DragEvent.ACTION_DRAG_STARTED:
			// Returning true here is what lets this view receive the later drag events.
			return true;

		case DragEvent.ACTION_DRAG_ENTERED:
			View topBar = dropLinearLayout.findViewById(R.id.contactSectionTitleBar);
			topBar.setBackgroundColor(fragment.getResources().getColor(R.color.holo_orange_dark));
			return true;

		case DragEvent.ACTION_DRAG_LOCATION:
			return true;

		case DragEvent.ACTION_DRAG_EXITED:
			View topBarExit = dropLinearLayout.findViewById(R.id.contactSectionTitleBar);
			topBarExit.setBackgroundColor(fragment.getResources().getColor(R.color.contact_edit_title_bg));
			return true;
			
		case DragEvent.ACTION_DROP:
			View placeToDrop = dropLinearLayout.findViewById(R.id.contactSectionTitleBar);
			placeToDrop.setBackgroundColor(fragment.getResources().getColor(R.color.contact_edit_title_bg));

			// The local state is the long-pressed view from ItemLongClickListener. Its parent is
			// the item layout that holds the tag and the text field.
			final View viewDragged = (View) event.getLocalState();
			ViewGroup source =  (ViewGroup)viewDragged.getParent();
			
			// An item already in this section is left where it is.
			if (source.getParent() != dropLinearLayout) {
				final EditText editText = (EditText)source.findViewById(R.id.contactItemValue);
				final ViewGroup parent = (ViewGroup)source.getParent();
				final CardDetailValuePair pair = (CardDetailValuePair) source.getTag();
				final String s = editText.getText().toString();

                //gets index of section in which dropped, to determine 'type' of new view
                int newTypeInt = 0;
                // The loop counts the section's position in groups, for example 2 for the third
                // group. That same number selects the Category, so groups must follow Category
                // order.
                for (ViewGroup vg : groups) {
                    if (vg == dropLinearLayout) {
                        break;
                    }
                    newTypeInt++;
                }
				// An empty position array is passed, unlike ItemDropListener, which passes the
				// index of the target item.
				View newItemView = fragment.addComponentView(
						source.getContext(), Category.values()[newTypeInt], inflater,
						groups[newTypeInt], groups, new Integer[0]);

				// remove the item from its old section
				parent.removeView(source);

                // The type is applied after the old item is removed. Then the pair and text are
                // copied, in the same order as the item drop path.
                fragment.applyType(newItemView, pair,
						Category.values()[newTypeInt]);

				newItemView.setTag(pair);
				final EditText nText = (EditText)newItemView.findViewById(R.id.contactItemValue);
				nText.setText(s);
			}
			return true;
			
		case DragEvent.ACTION_DRAG_ENDED:
			// Every view that returned true on STARTED receives ENDED, so a drag that ends
			// elsewhere still clears the tint.
			View placeToDrop2 = dropLinearLayout.findViewById(R.id.contactSectionTitleBar);
			placeToDrop2.setBackgroundColor(fragment.getResources().getColor(R.color.contact_edit_title_bg));
			return true;

		default:
			return false;
		}
	}

}
