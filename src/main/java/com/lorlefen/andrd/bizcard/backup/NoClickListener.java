/*
 * Closes the hosting activity when the user declines the backup at the first prompt.
 */
package com.lorlefen.andrd.bizcard.backup;

import android.view.View;

class NoClickListener implements View.OnClickListener {
    
    final BackupFragment fragment;
    
    NoClickListener(BackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.getActivity().finish();
    }
}
