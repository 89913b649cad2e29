/*
 * Confirms emailing even though some cards lack addresses: the click sends an ACTION_SEND chooser
 * carrying the collected addresses as EXTRA_EMAIL, started from the list fragment reached through
 * owner.owner, then ends the action mode and closes the dialog.
 */
package com.lorlefen.andrd.bizcard.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;

import com.lorlefen.andrd.bizcard.R;

import java.util.List;

class EmailConfirmClickListener implements DialogInterface.OnClickListener {

	final CardManageCallback owner;	
	private final ActionMode actionMode;
	private final List emails;
	
	EmailConfirmClickListener(CardManageCallback owner, List emails, ActionMode actionMode)
	{
		this.owner = owner;
		this.emails = emails;
		this.actionMode = actionMode;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent sendEmailIntent=new Intent(android.content.Intent.ACTION_SEND);  
		// toArray on the raw List is typed as Object[], hence the cast.
		sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, (String[])emails.toArray(new String[]{}));  
		sendEmailIntent.setType("message/rfc822");  
		owner.owner.startActivity(Intent.createChooser(sendEmailIntent, owner.owner.getResources().getString(R.string.emailPickerMsg)));		
		actionMode.finish();
		dialog.dismiss();
	}

}
