/*
 * Opens ActivityFileBrowser in directory-selection mode for a result, which arrives in
 * BackupFragment.onActivityResult under request code 1.
 */
package com.lorlefen.andrd.bizcard.backup;

import android.content.Intent;
import android.view.View;

import com.lorlefen.andrd.bizcard.filebrowser.ActivityFileBrowser;

class ChooseDirClickListener implements View.OnClickListener {
    
    final BackupFragment fragment;
    
    ChooseDirClickListener(BackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        //open dir selector activity
        final Intent fileBrowser = new Intent();
        fileBrowser.setClass(fragment.getActivity(), ActivityFileBrowser.class);
        fileBrowser.putExtra("dirSelect", true);
        // Started from the fragment rather than the activity, so the result is delivered to the
        // fragment.
        fragment.startActivityForResult(fileBrowser, 1);
    }
}
