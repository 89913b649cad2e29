/*
 * Closes the hosting activity from the OK button, which appears once the backup reaches an end
 * state.
 */
package com.lorlefen.andrd.bizcard.backup;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    
    final BackupFragment fragment;
    
    FinishClickListener(BackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.getActivity().finish();
    }
}
