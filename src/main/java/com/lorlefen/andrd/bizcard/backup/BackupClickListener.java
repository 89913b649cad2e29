/*
 * Click handler that opens ActivityCardBackup from the activity hosting the given
 * DataRecoveryFragment, as a plain start with no result expected back.
 */
package com.lorlefen.andrd.bizcard.backup;

import android.content.Intent;
import android.view.View;

class BackupClickListener implements android.view.View.OnClickListener {

	final DataRecoveryFragment fragment;

	BackupClickListener(DataRecoveryFragment f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), ActivityCardBackup.class);
		fragment.startActivity(intent);
	}

}
