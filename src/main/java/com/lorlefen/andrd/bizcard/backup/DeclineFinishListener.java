/*
 * Click handler for declining the restore warning; it finishes the hosting activity without
 * starting a restore.
 */
package com.lorlefen.andrd.bizcard.backup;

import android.view.View;

class DeclineFinishListener implements android.view.View.OnClickListener {

	final RestoreCardFragment fragment;

	DeclineFinishListener(RestoreCardFragment f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().finish();
	}

}
