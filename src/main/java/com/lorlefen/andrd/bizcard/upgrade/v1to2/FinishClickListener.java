/*
 * Click handler for the OK button shown once the import ends; it finishes the hosting activity.
 */
package com.lorlefen.andrd.bizcard.upgrade.v1to2;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final ImportCardFragment fragment;
    FinishClickListener(ImportCardFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
