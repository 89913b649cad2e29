/*
 * Button listener that only dismisses its dialog and leaves the activity running.
 */
package com.lorlefen.andrd.bizcard.util;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		dialogInterface.dismiss();
	}
}
