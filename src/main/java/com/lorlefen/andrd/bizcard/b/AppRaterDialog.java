/*
 * Shows the rate prompt as a retained dialog fragment. AppRater assigns its title and listeners
 * directly after newInstance and before show. onCreateDialog reads those fields to set the title
 * and to hook up the rate-now, remind-later and no-thanks buttons and the cancel handler.
 */
package com.lorlefen.andrd.bizcard.b;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lorlefen.andrd.bizcard.R;

/**
 * A dialog fragment for displaying 'Rate My App' dialogs.
 */
public class AppRaterDialog extends DialogFragment {
    
    /**
     * These are plain fields, not fragment arguments, so they live only in this instance; that is
     * why the instance is retained across rotation.
     */
    String title = null;
    View.OnClickListener rateNowListener = null;
    View.OnClickListener remindLaterListener = null;
    View.OnClickListener noThanksListener = null;
    DialogInterface.OnCancelListener cancelListener = null;
    
    public static AppRaterDialog newInstance() {
        return new AppRaterDialog();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // retain this fragment so it survives screen device orientation
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // On a retained fragment the dialog would otherwise be dismissed as its view is torn down
        // during a configuration change. Clearing the dismiss message keeps it showing.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Akhma_Dialog);
        dialog.setTitle(title);
        // inflate this layout
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_apprater, null);
        dialog.setContentView(view);
        
        ((Button) view.findViewById(R.id.btnRateNow)).setOnClickListener(rateNowListener);
        ((Button) view.findViewById(R.id.btnRateRemind)).setOnClickListener(remindLaterListener);
        ((Button) view.findViewById(R.id.btnRateNoThanks)).setOnClickListener(noThanksListener);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
