/*
 * Handles the cancel button by finishing the fragment's host activity with result code 402 and no
 * result data.
 */
package com.lorlefen.andrd.bizcard.filebrowser;

import android.view.View;

class CancelClickListener implements
        View.OnClickListener {

    final FileBrowserFragment fragment;

    CancelClickListener(FileBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The result is set before finish so that the calling activity receives it.
        fragment.getActivity().setResult(402);
        fragment.getActivity().finish();
    }
}
