/*
 * Dialog button handler that closes the dialog and then finishes the activity it was built with;
 * onClick never reads the stored owner.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

class FinishActivityListener implements DialogInterface.OnClickListener {
    final DownloadAgainListener owner;
    private final FragmentActivity activity;

    FinishActivityListener(DownloadAgainListener owner, FragmentActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
