/*
 * Moves the file browser up one directory, then refreshes the fragment's subtitle and listing by
 * giving it a new adapter.
 */
package com.lorlefen.andrd.bizcard.filebrowser;

import android.os.Environment;
import android.view.View;

class ParentDirClickListener implements
        View.OnClickListener {

    final FileBrowserFragment fragment;

    ParentDirClickListener(FileBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        boolean dirSelect = fragment.getActivity().getIntent()
                .getBooleanExtra("dirSelect", false);

        // The external storage root is the upper limit. From .../0/Download one click goes to
        // .../0, and a further click at the root is ignored.
        if (!fragment.currentDir.equals(Environment
                .getExternalStorageDirectory())) {
            fragment.currentDir = fragment.currentDir.getParentFile();
            fragment.updateSubtitle();
            fragment.adapter = new FileListAdapter(fragment.getActivity(),
                    FileListAdapter.listEntries(fragment.currentDir, dirSelect));
            fragment.setListAdapter(fragment.adapter);

        }
    }
}
