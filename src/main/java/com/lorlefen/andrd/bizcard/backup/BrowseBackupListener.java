/*
 * Click handler that opens ActivityFileBrowser for choosing a backup file; the fragment receives
 * the outcome under request code 1.
 */
package com.lorlefen.andrd.bizcard.backup;

import android.content.Intent;
import android.view.View;

import com.lorlefen.andrd.bizcard.filebrowser.ActivityFileBrowser;

class BrowseBackupListener implements android.view.View.OnClickListener {

	final RestoreCardFragment fragment;

	BrowseBackupListener(RestoreCardFragment f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		i.setClass(this.fragment.getActivity(), ActivityFileBrowser.class);
		i.putExtra("dirSelect", false);
		// Started from the fragment rather than its activity, so the result is delivered to
		// RestoreCardFragment.onActivityResult, which reads selectedPath on result 401.
		fragment.startActivityForResult(i, 1);
	}

}
