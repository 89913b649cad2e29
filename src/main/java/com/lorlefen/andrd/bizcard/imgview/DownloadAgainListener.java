/*
 * Handles the negative button of the download confirmation dialog by replacing it with an
 * information dialog that names the data path. That dialog's only button is wired to
 * FinishActivityListener, so declining the download ends with the activity being closed.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.lorlefen.andrd.bizcard.R;

class DownloadAgainListener implements DialogInterface.OnClickListener {
    final OcrFragment owner;
    private final String downloadSource;
    private final FragmentActivity activity;

    DownloadAgainListener(OcrFragment owner, String downloadSource, FragmentActivity activity) {
        this.owner = owner;
        this.downloadSource = downloadSource;
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // The message is the prefix string, then the data path passed in as downloadSource, then
        // the suffix string; Ok finishes the activity captured at construction.
        new AlertDialog.Builder(owner.getActivity())
                .setMessage(
                        owner
                                .getResources()
                                .getString(
                                        R.string.downloadAgainPrefixMsg)
                                + downloadSource
                                + owner
                                .getResources()
                                .getString(
                                        R.string.downloadAgainSuffixMsg))
                .setTitle("Info").setNeutralButton("Ok",
                new FinishActivityListener(this, activity)).create().show();
    }
}
