/*
 * Click handler for the cancel button that RestoreCardFragment.refreshStatus shows while a restore
 * is RUNNING; it cancels restoreTask.
 */
package com.lorlefen.andrd.bizcard.backup;

import android.view.View;

class CancelRestoreListener implements android.view.View.OnClickListener {

	final RestoreCardFragment fragment;

	CancelRestoreListener(RestoreCardFragment f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		fragment.restoreTask.cancel();
	}

}
