/*
 * Handles the rate-now button: it closes the dialog, commits the flag that stops further prompts,
 * then opens the store page through a market URI ending in this app's package name.
 */
package com.lorlefen.andrd.bizcard.b;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

class RateNowClickListener implements View.OnClickListener {
    
    private final AppRaterDialog dialog;
    private final SharedPreferences.Editor editor;
    private final Context context;
    
    RateNowClickListener(AppRaterDialog dialog,
            SharedPreferences.Editor editor, Context context) {
        this.dialog = dialog;
        this.editor = editor;
        this.context = context;
    }
    
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        editor.putBoolean("dontshowagain", true);
        editor.commit();
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
