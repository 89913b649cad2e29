/*
 * Handles the no-thanks button: if an editor was given, it marks the rate prompt as never to show
 * again, then always closes the dialog.
 */
package com.lorlefen.andrd.bizcard.b;

import android.content.SharedPreferences;
import android.view.View;

class NoThanksClickListener implements View.OnClickListener {
    
    private final SharedPreferences.Editor editor;
    private final AppRaterDialog dialog;
    
    NoThanksClickListener(SharedPreferences.Editor editor, AppRaterDialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        dialog.dismiss();
    }
}
