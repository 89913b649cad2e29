/*
 * Click handler for the OK button shown once a restore has ended; it finishes the hosting
 * activity.
 */
package com.lorlefen.andrd.bizcard.backup;

import android.view.View;

class ConfirmFinishListener implements android.view.View.OnClickListener {

	final RestoreCardFragment fragment;

	ConfirmFinishListener(RestoreCardFragment f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().finish();
	}

}
