/*
 * Ends the bulk-edit action mode when its confirmation dialog is cancelled, for example by Back,
 * so the list leaves selection mode just as it does with Cancel.
 */
package com.lorlefen.andrd.bizcard.list;

import android.content.DialogInterface;
import android.view.ActionMode;

class ModeFinishCancelListener implements DialogInterface.OnCancelListener {
	
	final CardManageCallback owner;	
	private final ActionMode actionMode;	
	
	ModeFinishCancelListener(CardManageCallback owner, ActionMode actionMode)
	{
		this.owner = owner;		
		this.actionMode = actionMode;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		actionMode.finish();
		dialog.dismiss();
	}
}
