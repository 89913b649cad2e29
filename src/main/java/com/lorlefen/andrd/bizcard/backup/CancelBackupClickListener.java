/*
 * Cancels the fragment's backup task when the cancel button in the progress view is pressed.
 */
package com.lorlefen.andrd.bizcard.backup;

import android.view.View;

class CancelBackupClickListener implements View.OnClickListener {
    
    final BackupFragment fragment;
    
    CancelBackupClickListener(BackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {   
        fragment.backupTask.cancel();
    }
}
