/*
 * On tap, builds debug info for the fragment's activity through AppUtils and shows that text in an
 * info dialog.
 */
package com.lorlefen.andrd.bizcard.help;

import android.view.View;

import com.lorlefen.andrd.bizcard.util.AppUtils;

class CurrentVersionClickListener implements View.OnClickListener {

    final SupportFragment fragment;

    CurrentVersionClickListener(SupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppUtils.showInfoDialog(fragment.getActivity(), AppUtils.buildDebugInfo(fragment.getActivity()));
    }
}
