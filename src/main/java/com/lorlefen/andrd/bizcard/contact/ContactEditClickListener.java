/*
 * Handles the custom Done action-bar item of ActivityContactEdit by asking its editor fragment to
 * save.
 */
package com.lorlefen.andrd.bizcard.contact;

import android.view.View;

class ContactEditClickListener implements View.OnClickListener {
    final ActivityContactEdit editActivity;
    ContactEditClickListener(ActivityContactEdit editActivity) {
        this.editActivity = editActivity;
    }

    @Override public void onClick(View v) {
        // editorFragment is assigned in the activity's onCreate.
        editActivity.editorFragment.save();
    }
}
