package com.lorlefen.andrd.bizcard.contact;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.a.InterstitialAdController;
import com.lorlefen.andrd.bizcard.contact.common.FragmentContactEdit;
import com.lorlefen.andrd.bizcard.contact.common.SaveCallback;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;
import com.lorlefen.andrd.bizcard.help.DragDropHint;
import com.lorlefen.andrd.bizcard.util.Log;

/*
    presents fragment FragmentContactEdit

    This activity receives the extras
    myCard     - passed on to the editor fragment
    cardDetail - passed on to the editor fragment

    The custom Action Bar item 'Done' is set up in onCreate and triggers the save.
*/

public class ActivityContactEdit extends          FragmentActivity
                                  implements      SaveCallback
{
    private static final String TAG = ActivityContactEdit.class.getSimpleName();
    private boolean isMyCard = false;
    FragmentContactEdit editorFragment = null;

    // Ad Implementation
    InterstitialAdController adManager = new InterstitialAdController();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "starting activity");

        // Retrieve arguments from intent or savedInstanceState
        if(savedInstanceState==null){
            Intent intent   = getIntent();
            isMyCard = intent.getBooleanExtra("myCard", false);
        } else {
            isMyCard = savedInstanceState.getBoolean("myCard", false);
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            LayoutInflater inflator = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.contact_edit_custom_action_bar, null);
            v.findViewById(R.id.custom_ab_done_menu).setOnClickListener(new ContactEditClickListener(this));

            // Only the masked bits change: custom view shown, home and title hidden.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
                                                                     | ActionBar.DISPLAY_SHOW_HOME
                                                                     | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setCustomView(v);
        }

        // Select the editor fragment
        ////////////////////////////////////////////////////////////////////////////////////////////
        this.setContentView(R.layout.activity_contact_edit);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment comes from the layout, so this lookup works only after setContentView.
        editorFragment = (FragmentContactEdit)fragmentManager.findFragmentById(R.id.contact_editor_fragment);

        // Populate the editor fragment
        //////////////////////////////////////////////////////////////////////////////////////
        editorFragment.setMyCard(isMyCard);
        // get passed in CardDetail
        Intent          intent          = getIntent();
        Bundle          extras          = intent.getExtras();
        // cardDetail is always taken from the intent, even when restoring from savedInstanceState.
        CardDetailParcel cardDetailParcel = extras.getParcelable("cardDetail");
        editorFragment.setCardDetail(cardDetailParcel);

        // Initialize Ad
        adManager.loadInterstitial(this, savedInstanceState, "ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/0000000000");

        // Hint: Drag and Drop, shown only on a fresh start
        if (savedInstanceState == null) {
            // Not shown on recreation, so configuration changes do not repeat the hint.
            DragDropHint.showDragDropHint(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState
        savedInstanceState.putBoolean("myCard", isMyCard);
        // Stored so adManager.loadInterstitial can restore from the same bundle later.
        adManager.saveState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Ads are torn down before the activity itself.
        adManager.release();
        super.onDestroy();
    }

    @Override
    public void onSaveSuccess () {
        // Runs immediately if on the UI thread, otherwise posts, so ad and finish() always run on
        // the UI thread.
        runOnUiThread(new ContactEditSaveRunnable(this));
    }

    @Override
    public void onSaveFailure() {
        Log.e(TAG, "Exception encountered while inserting contact");
        // Failure result 102; success sets 101.
        setResult(102);
        finish();
    }

    @Override
    public int getRequestCode() {
        return 1;
    }
}
