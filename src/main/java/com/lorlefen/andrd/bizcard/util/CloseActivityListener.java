package com.lorlefen.andrd.bizcard.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dismisses the dialog and finishes the activity, if the context is one.
 */
class CloseActivityListener implements DialogInterface.OnClickListener {
	/**
	 * Finishing happens only when this context is an Activity; otherwise the click just closes the
	 * dialog.
	 */
	private final Context context;

	CloseActivityListener(final Context context) {
		this.context = context;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		dialogInterface.dismiss();
		if (context instanceof Activity) {
			((Activity) context).finish();
		}		
	}
}
