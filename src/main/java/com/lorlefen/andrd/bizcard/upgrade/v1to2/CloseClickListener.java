/*
 * Click handler for the prompt's No button; it finishes the hosting activity without starting any
 * import.
 */
package com.lorlefen.andrd.bizcard.upgrade.v1to2;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ImportCardFragment fragment;

    CloseClickListener(ImportCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
