/*
 * Click handler for the prompt's Yes button; it starts the fragment's import task on its
 * background thread.
 */
package com.lorlefen.andrd.bizcard.upgrade.v1to2;

import android.view.View;

class StartImportClickListener implements View.OnClickListener {
    final ImportCardFragment fragment;
    StartImportClickListener(ImportCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.importTask.execute();
    }
}
