/*
 * Shows AccountSelectorFragment inside a dialog-style layout that has a red logo as its left title
 * icon.
 */
package com.lorlefen.andrd.bizcard.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.contact.common.AccountSelectorFragment;
import com.lorlefen.andrd.bizcard.util.Log;

public class ActivityAccountSelector extends FragmentActivity {

    private static final String TAG = ActivityAccountSelector.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "starting activity");

        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        this.setContentView(R.layout.activity_dialog);
        // The feature drawable can only be set after the left-icon feature was requested above.
        this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo_red);

        // A new fragment is created on every onCreate, and replace drops any fragment already in
        // the container, including one restored after recreation.
        Fragment frag = new AccountSelectorFragment();

        // Support-library fragment manager
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, frag)
                .commit();
    }
}
