package com.lorlefen.andrd.bizcard.upgrade.v1to2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.Log;

/**
 * Dialog-styled activity hosting the card import fragment.
 */
public class ActivityCardImport extends FragmentActivity {
    private static final String TAG = ActivityCardImport.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must provide fragment_container for the transaction below.
        super.onCreate(savedInstanceState);
        Log.i(TAG, "starting activity");

        // icon on the left of the title
        requestWindowFeature(Window.FEATURE_LEFT_ICON);

        // content must be set AFTER req features
        setContentView(R.layout.activity_dialog);

        // set an icon
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.logo_red);

        if (savedInstanceState == null) {
            // only add the fragment if this is the first time the activity
            // is being created; otherwise it's already been added and
            // doesn't need added again

            FragmentManager frMgr = getSupportFragmentManager();
            // The fragment retains itself, so after a configuration change the existing instance
            // and its running task are reused.
            Fragment frag = new ImportCardFragment();

            // insert the fragment and commit the changes
            frMgr.beginTransaction()
                    .replace(R.id.fragment_container, frag)
                    .commit();
        }
    }
}
