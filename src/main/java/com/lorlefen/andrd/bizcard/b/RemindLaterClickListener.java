/*
 * Handles the remind-later button by restarting the waiting period.
 */
package com.lorlefen.andrd.bizcard.b;

import android.content.SharedPreferences;
import android.view.View;

class RemindLaterClickListener implements View.OnClickListener {
    
    private final SharedPreferences.Editor editor;
    private final AppRaterDialog dialog;
    
    RemindLaterClickListener(SharedPreferences.Editor editor, AppRaterDialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Zeroing the count and setting the first launch to now means seven more launches and
        // three more days pass before the next prompt.
        editor.putLong("launch_count", 0);
        editor.putLong("date_firstlaunch", System.currentTimeMillis());
        editor.commit();
        dialog.dismiss();
    }
}
