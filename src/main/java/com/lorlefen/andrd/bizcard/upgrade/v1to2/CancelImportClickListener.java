/*
 * Click handler for the cancel button on the progress panel; it sets the import task's cancel
 * flag.
 */
package com.lorlefen.andrd.bizcard.upgrade.v1to2;

import android.view.View;

class CancelImportClickListener implements View.OnClickListener {
    final ImportCardFragment fragment;
    CancelImportClickListener(ImportCardFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        fragment.importTask.cancel();
    }
}
