/*
 * Lists the entries of one directory on external storage and lets the user walk the tree to pick a
 * file, or a directory when the launching intent's boolean extra "dirSelect" is true. The
 * directory being shown lives in currentDir and its listing in adapter. onListItemClick and
 * ParentDirClickListener both replace the two and call updateSubtitle whenever the directory
 * changes. The "dirSelect" flag is read from the activity's intent at each use rather than stored.
 * A pick ends the activity with result code 401 and the absolute path in the "selectedPath" extra,
 * while cancel and home end it with 402.
 */
package com.lorlefen.andrd.bizcard.filebrowser;

import android.text.TextUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.Log;

import java.io.File;

/**
 * File Explorer
 *
 */
public class FileBrowserFragment extends ListFragment {

    private static final String TAG = FileBrowserFragment.class.getSimpleName();

    /**
     * Starts at the external storage root. ParentDirClickListener reads and reassigns it directly,
     * which is why it is package-visible.
     */
    File currentDir;
    FileListAdapter adapter;
    private String selectedPath;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.w(TAG, "fragment created");

        // Asks the framework to keep this fragment instance when the activity is re-created.
        setRetainInstance(true);
        boolean dirSelect = getActivity().getIntent().getBooleanExtra(
                "dirSelect", false);

        if (dirSelect) {
            getActivity().getActionBar().setTitle("Choose Directory");
        } else {
            getActivity().getActionBar().setTitle("Choose Backup File");
        }
        setHasOptionsMenu(true);
        // Every time the activity is created, browsing starts again at the external storage root.
        currentDir = Environment.getExternalStorageDirectory();
        updateSubtitle();
        adapter = new FileListAdapter(getActivity(),
                FileListAdapter.listEntries(currentDir, dirSelect));
        setListAdapter(adapter);

    }

    /**
     * At the storage root the subtitle shows "sdcard"; elsewhere it shows only the last path
     * component, e.g. a currentDir ending in /Download shows "Download".
     */
    final void updateSubtitle() {
        if (currentDir.equals(Environment.getExternalStorageDirectory())) {
            getActivity().getActionBar().setSubtitle("Selected Directory: sdcard");
        } else {
            getActivity().getActionBar().setSubtitle("Selected Directory: "+currentDir.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain all three buttons looked up below, or findViewById returns null
        // and setOnClickListener throws.
        View rootView = inflater.inflate(R.layout.file_browser_fragment,
                container, false);

        Button btn = (Button) rootView.findViewById(R.id.parentDirUp);
        btn.setOnClickListener(new ParentDirClickListener(this));

        btn = (Button) rootView.findViewById(R.id.selectFileOk);
        btn.setOnClickListener(new SelectClickListener(this));
        btn = (Button) rootView.findViewById(R.id.selectFileCancel);
        btn.setOnClickListener(new CancelClickListener(this));

        return rootView;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home button is handled, and it cancels with 402 just like the cancel button;
        // true is returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().setResult(402);
                getActivity().finish();
                break;


        }
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Adapter items are the File objects built by listEntries.
        File file = (File) getListAdapter().getItem(position);
        boolean dirSelect = getActivity().getIntent().getBooleanExtra(
                "dirSelect", false);

        // Detect if a file is to be selected
        if (!dirSelect && !file.isDirectory() && file.canRead()) {

            selectedPath = file.getAbsolutePath();
            Intent resultData = new Intent();
            if (!TextUtils.isEmpty(selectedPath)) {
                resultData.putExtra("selectedPath", selectedPath);
            } else {
                resultData.putExtra("selectedPath",
                        Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            getActivity().setResult(401, resultData);
            getActivity().finish();

        }

        // We can list contents if the selected file is a dir and if it is
        // readable.
        if (file.isDirectory() && file.canRead()) {
            // This branch and the one above exclude each other, since one needs a non-directory
            // and the other a directory. Directory taps work in both modes, and an unreadable
            // entry of either kind matches neither branch, so the tap does nothing.
            currentDir = file;
            updateSubtitle();
            adapter = new FileListAdapter(getActivity(),
                    FileListAdapter.listEntries(currentDir, dirSelect));
            setListAdapter(adapter);

        }
    }

}
