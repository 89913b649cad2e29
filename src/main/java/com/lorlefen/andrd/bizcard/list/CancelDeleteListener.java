/*
 * Handles the Cancel button of the card delete dialog: it only dismisses the dialog and leaves the
 * card untouched.
 */
package com.lorlefen.andrd.bizcard.list;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
	
	final CardDetailFragment cardFragment;
	
	CancelDeleteListener(CardDetailFragment cardFragment) {
		this.cardFragment = cardFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}		
	
}
