/*
 * Handles the custom Done action-bar item of ActivityContactAdder by asking its editor fragment to
 * save.
 */
package com.lorlefen.andrd.bizcard.contact;

import android.view.View;

class ContactAdderClickListener implements View.OnClickListener {
    final ActivityContactAdder adderActivity;
    ContactAdderClickListener(ActivityContactAdder adderActivity) {
        this.adderActivity = adderActivity;
    }

    @Override public void onClick(View v) {
        // editorFragment is assigned in the activity's onCreate.
        adderActivity.editorFragment.save();
    }
}
