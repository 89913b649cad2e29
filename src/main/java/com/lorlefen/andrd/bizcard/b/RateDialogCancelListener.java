/*
 * Dismisses the dialog when it is cancelled; preferences are untouched, so the next qualifying
 * launch prompts again.
 */
package com.lorlefen.andrd.bizcard.b;

import android.content.DialogInterface;

class RateDialogCancelListener implements DialogInterface.OnCancelListener {

    private final AppRaterDialog dialog;
    
    RateDialogCancelListener(AppRaterDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        dialog.dismiss();
    }
}
