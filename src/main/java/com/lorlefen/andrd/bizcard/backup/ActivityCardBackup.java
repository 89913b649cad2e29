/*
 * Hosts BackupFragment inside the dialog-style layout, with a left title icon.
 */
package com.lorlefen.andrd.bizcard.backup;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.Log;

/**
 * This is a shell class that runs a backup card fragment.
 */
public class ActivityCardBackup extends FragmentActivity {
    
    private static final String logTag = ActivityCardBackup.class.getSimpleName();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(logTag, "starting activity");
        // The window feature has to be requested before setContentView; the icon drawable is set
        // once the feature exists.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.activity_dialog);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,  R.drawable.logo_red);
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on a fresh start, which avoids duplicates.
        if (savedInstanceState == null) {
            BackupFragment dialog = new BackupFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, dialog).commit();
        }
    }        
}
