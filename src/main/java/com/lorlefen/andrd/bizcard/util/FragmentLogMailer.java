/*
 * Reacts to the result of zipping log files by opening an email chooser from a fragment. On
 * success the zip is attached. If the zip step fails but log text is available, that text goes
 * into the message body instead. If nothing can be sent, an error dialog is shown. Each outcome
 * first dismisses the progress dialog given at construction, which may be null.
 */
package com.lorlefen.andrd.bizcard.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.lorlefen.andrd.bizcard.R;

class FragmentLogMailer implements LogZipCallback {

    private final Fragment fragment;

    /**
     * Optional. Each callback checks it for null before dismissing it.
     */
    private final ProgressDialog progressDialog;

    FragmentLogMailer(Fragment fragment, ProgressDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    /**
     * Supplies the fragment's activity to the zipping code and to the debug-info builder.
     */
    @Override
    public Activity getActivity() {
        return fragment.getActivity();
    }

    @Override
    public void onZipSuccess(String zipFilePath) {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent msg = new Intent(android.content.Intent.ACTION_SEND);
        String email = "support@mailer.example";
        msg.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        msg.putExtra(Intent.EXTRA_SUBJECT, fragment.getResources().getString(R.string.logEmailSubjectMsg));
        msg.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString( R.string.logEmailContentMsg )
                + System.getProperty("line.separator") + AppUtils.buildDebugInfo(getActivity()));
        msg.setType("application/zip");
        // The path is only prefixed, not encoded, so it must already be a valid absolute path.
        msg.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + zipFilePath)) ;
        fragment.startActivity(Intent.createChooser(msg, fragment.getResources().getString(R.string.emailPickerMsg)));
    }

    @Override
    public void onZipFailure(String logText) {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        // Without writable storage there is no zip: the log text itself is added to the body, and no
        // MIME type is set.
        Intent msg = new Intent(android.content.Intent.ACTION_SEND);
        String email = "support@mailer.example";
        msg.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        msg.putExtra(Intent.EXTRA_SUBJECT, fragment.getResources().getString(R.string.logEmailSubjectMsg));
        msg.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString( R.string.logEmailContentMsg )
                + System.getProperty("line.separator") + AppUtils.buildDebugInfo(getActivity()) + logText);
        fragment.startActivity(Intent.createChooser(msg, fragment.getResources().getString(R.string.emailPickerMsg)));
    }

    @Override
    public void onZipFailure() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        AppUtils.showErrorDialog(fragment.getActivity(), R.string.emailErrorMsg);
    }
}
