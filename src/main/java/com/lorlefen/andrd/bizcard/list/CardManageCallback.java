/*
 * Runs the bulk-edit action mode over the card list. It puts the owner's adapter into selection
 * mode and clears every check, and then each action reads the checked rows of the owner's ListView
 * and the cursor columns behind them. Delete and email may ask for confirmation through dialog
 * listeners that receive the ActionMode and finish it. Labelling hands the mode to the owner and
 * opens the label selector with request code 1, so the owner's onActivityResult finishes it.
 * However the mode ends, onDestroyActionMode restores the adapter and the list's normal choice
 * mode.
 */
package com.lorlefen.andrd.bizcard.list;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.CardQueryUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CardManageCallback implements ActionMode.Callback {
	
	final CardListFragment owner;
	
	CardManageCallback(CardListFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		owner.getActivity().getMenuInflater().inflate(R.menu.card_list_manage, menu);
		// Selection mode plus invalidateViews redraws the rows with checkboxes; the loop then
		// unchecks every row so an earlier single-choice selection does not carry over.
		owner.cardAdapter.enableSelectionMode();	// enable selection mode for list adapter
		owner.getListView().invalidateViews();
		// Clear checkbox selection
		int cardCount = owner.getListAdapter().getCount();
		for (int i = 0; i < cardCount; i++) {
			owner.getListView().setItemChecked(i, false);
		}
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
        // Checks every row and leaves the mode open for another action.
        case R.id.menuCardManageMarkAll: {
    		int cardCount = owner.getListAdapter().getCount();
			for (int i = 0; i < cardCount; i++) {
				if (!owner.getListView().isItemChecked(i)) {
					owner.getListView().setItemChecked(i, true);
				}
			}		
			break;
        }
        case R.id.menuCardManageDelete: {
        	// check for items to delete
        	List<Integer> selectedCards = new ArrayList<Integer>();
        	// Front and back image paths are gathered with the ids, skipping empty ones, and are
        	// handed to DeleteConfirmClickListener.
        	List<String> selectedImages = new ArrayList<String>();
    		int cardCount = owner.getListAdapter().getCount();
    		for (int i=0; i<cardCount; i++) {
    			if (owner.getListView().isItemChecked(i)) {
    				Cursor card = (Cursor)owner.getListAdapter().getItem(i);
    				int cardId = card.getInt(card.getColumnIndexOrThrow("_id"));
    				selectedCards.add(cardId);
    				
    				String cardImageFile = card.getString(card.getColumnIndexOrThrow("storage_loc"));
    	    		String flipImageFile = card.getString(card.getColumnIndexOrThrow("flip_storage_loc"));
    				
    	    		if (!TextUtils.isEmpty(cardImageFile)) {
    	    			selectedImages.add(cardImageFile);
    	    		}
    				if (!TextUtils.isEmpty(flipImageFile)) {
    	    			selectedImages.add(flipImageFile);
    	    		}    					
    			}
    		}
    		
    		// Ok hands ids, images and mode to DeleteConfirmClickListener, while Cancel or Back
    		// finishes the mode; with nothing checked the mode ends at once.
    		if (selectedCards.size() > 0) {
    			AlertDialog alert = new AlertDialog.Builder(owner.getActivity())
				    .setMessage("Do you want to delete the selected " + selectedCards.size() + " cards ?")
				    .setTitle("Confirm")
				    .setPositiveButton("Ok", new DeleteConfirmClickListener(this, selectedCards, selectedImages, mode))
				    .setNegativeButton("Cancel", new ModeFinishClickListener(this, mode))
				    .setOnCancelListener(new ModeFinishCancelListener(this, mode))
				    .create();
				alert.show();	
    		} 
    		else {
    			mode.finish();
    		}
		break;
        }
        case R.id.menuCardManageLabel: {
        	// check for items to label
        	Set<String> labels = new HashSet<String>();
        	boolean contactSelected = false;
    		int cardCount = owner.getListAdapter().getCount();
    		for (int i=0; i<cardCount; i++) {
    			if (owner.getListView().isItemChecked(i)) {
    				contactSelected = true;
    				Cursor card = (Cursor)owner.getListAdapter().getItem(i);    					
    				// Details come packed in three concatenated columns, which CardQueryUtils
    				// unpacks into value pairs.
    				List<CardDetailValuePair> cardDetails = CardQueryUtils.parseCardDetails(card.getString(card.getColumnIndexOrThrow("concat_side")),
    		        		card.getString(card.getColumnIndexOrThrow("concat_type")),
    		        		card.getString(card.getColumnIndexOrThrow("concat_value")), 
    		        		null);    					
    				for (CardDetailValuePair cardDetail : cardDetails) {
    					if (cardDetail.getValueType() == ContactFieldType.LABEL) {
    						labels.add(cardDetail.getValue());
    					}
    				}
    			}
    		}    			
	    	if (contactSelected) {				
	    		// Joins the labels with commas; for example, cards labelled A,B and B give A,B or
	    		// B,A, because HashSet order is not fixed.
	    		StringBuilder labelBuilder = new StringBuilder();
	    		for (String label : labels) {
	    			if (labelBuilder.length() > 0) labelBuilder.append(",");
					labelBuilder.append(label);
	    		}
	    		// pass current labels to dialog
	    		owner.actionMode = mode;
	    		Intent newActivity = new Intent();
	    		newActivity.setClass(owner.getActivity(), ActivityLabelSelector.class);
	    		newActivity.putExtra("labels",labelBuilder.toString());    		
	            owner.startActivityForResult(newActivity, 1);
	    	}
	    	else { // no contact selected
	    		mode.finish();
	    	}
		break;
        }
        case R.id.menuCardManageEmail: {
        	// check for items to email
        	List<String> emails = new ArrayList<String>();
    		boolean contactSelected = false;
    		int cardCount = owner.getListAdapter().getCount();
    		// Counts checked cards that have no work or other email, while the addresses of all
    		// checked cards are pooled into one list.
    		int contactsWithoutEmail = 0;
    		for (int i=0; i<cardCount; i++) {
    			if (owner.getListView().isItemChecked(i)) {
    				contactSelected = true;
    				Cursor card = (Cursor)owner.getListAdapter().getItem(i);  
    				
    				List<CardDetailValuePair> cardDetails = CardQueryUtils.parseCardDetails(card.getString(card.getColumnIndexOrThrow("concat_side")),
    		        		card.getString(card.getColumnIndexOrThrow("concat_type")),
    		        		card.getString(card.getColumnIndexOrThrow("concat_value")), 
    		        		null);
    				boolean emailIncluded = false;
    				for (CardDetailValuePair cardDetail : cardDetails) {
    					if (cardDetail.getValueType() == ContactFieldType.EMAIL_WORK || cardDetail.getValueType() == ContactFieldType.EMAIL_OTHER) {
    						emails.add(cardDetail.getValue());
    						emailIncluded = true;
    					}
    				}
    				if (!emailIncluded) contactsWithoutEmail +=1;
    			}
    		}
    		
    		// Example: three checked cards, one without email, show the message for 1 contact and
    		// send the other two cards' addresses only if Ok is pressed.
    		if (contactsWithoutEmail > 0) { // alert user that some contacts don't have email addresses
    			AlertDialog alert = new AlertDialog.Builder(owner.getActivity())
			    .setMessage("No Email addresses found for " + contactsWithoutEmail + " selected contacts. Do you still wish to continue ? ")
			    .setTitle("Confirm")
			    .setPositiveButton("Ok", new EmailConfirmClickListener(this, emails, mode))
			    .setNegativeButton("Cancel", new ModeFinishClickListener(this, mode))
			    .setOnCancelListener(new ModeFinishCancelListener(this, mode))
			    .create();
				alert.show();
    		}
    		else if (contactSelected) { // all contacts had email addresses
    			// Every checked card has an email, so the chooser opens directly with all the
    			// addresses in EXTRA_EMAIL.
    			Intent sendEmailIntent=new Intent(android.content.Intent.ACTION_SEND);  
    			sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, emails.toArray(new String[]{}));  
    			sendEmailIntent.setType("message/rfc822");  
    			owner.startActivity(Intent.createChooser(sendEmailIntent, owner.getResources().getString(R.string.emailPickerMsg)));
    			mode.finish();
    		}
    		else {
    			mode.finish();
    		}
		break;
        }
		}
		// Every click is reported as handled, including item ids not listed above.
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// The menu is not changed after creation, so false is returned.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Leaves selection mode, restores single or no choice according to layout, and redraws the
		// rows without checkboxes.
		owner.cardAdapter.disableSelectionMode();
		owner.updateChoiceMode();
		owner.getListView().invalidateViews();
	}
}
