/*
 * Handles the OK button: in directory mode it returns the directory being shown, otherwise it
 * cancels.
 */
package com.lorlefen.andrd.bizcard.filebrowser;

import android.content.Intent;
import android.view.View;

class SelectClickListener implements
        View.OnClickListener {

    final FileBrowserFragment fragment;

    SelectClickListener(FileBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        boolean dirSelect = fragment.getActivity().getIntent()
                .getBooleanExtra("dirSelect", false);

        Intent resultData = new Intent();
        if (dirSelect) {

            // The directory being shown is returned, not a tapped entry, with result code 401 and
            // its absolute path in the "selectedPath" extra.
            resultData.putExtra("selectedPath",
                    fragment.currentDir.getAbsolutePath());
            fragment.getActivity().setResult(401,
                    resultData);
            fragment.getActivity().finish();

        } else {
            // In file mode a file is picked by tapping it in the list, so OK here just ends the
            // activity with 402.
            fragment.getActivity().setResult(402);
            fragment.getActivity().finish();
        }
    }
}
