/*
 * Click handler that opens ActivityCardRestore from the activity hosting the given
 * DataRecoveryFragment, with no result expected back.
 */
package com.lorlefen.andrd.bizcard.backup;

import android.content.Intent;
import android.view.View;

class RestoreClickListener implements android.view.View.OnClickListener {

	final DataRecoveryFragment fragment;

	RestoreClickListener(DataRecoveryFragment f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), ActivityCardRestore.class);
		fragment.startActivity(intent);
	}

}
