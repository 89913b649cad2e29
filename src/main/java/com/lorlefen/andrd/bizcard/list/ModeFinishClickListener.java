/*
 * Handles a dialog's Cancel button by finishing the given action mode, whose destroy callback
 * restores the list, and then dismissing the dialog.
 */
package com.lorlefen.andrd.bizcard.list;

import android.content.DialogInterface;
import android.view.ActionMode;

class ModeFinishClickListener implements DialogInterface.OnClickListener {
	
	final CardManageCallback owner;	
	private final ActionMode actionMode;	
	
	ModeFinishClickListener(CardManageCallback owner, ActionMode actionMode)
	{
		this.owner = owner;		
		this.actionMode = actionMode;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		actionMode.finish();
		dialog.dismiss();
	}

}
