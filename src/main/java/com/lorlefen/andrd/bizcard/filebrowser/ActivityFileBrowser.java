package com.lorlefen.andrd.bizcard.filebrowser;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.Log;

/**
 * Hosts FileBrowserFragment. The fragment sets the result, 401 on a selection and 402 otherwise.
 */
public class ActivityFileBrowser extends
        FragmentActivity {

    private static final String TAG = ActivityFileBrowser.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "starting activity");
        // Up arrives as android.R.id.home in the fragment, which finishes with 402.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_file_browser);

        // Only a layout with fragment_container gets the browser fragment.
        if (findViewById(R.id.fragment_container) != null) {

            // If we're being restored from a previous state,
            // then we don't need to do anything and should return or else
            // we could end up with overlapping fragments.
            if (savedInstanceState != null) {
                return;
            }

            // Create  fragment
            FileBrowserFragment firstFragment = new FileBrowserFragment();

            // Put the fragment into the fragment container
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, firstFragment).commit();

        }

    }




}
