/*
 * On tap, asks the host activity to open the terms of use; the host must be ActivityMain for the
 * cast to succeed.
 */
package com.lorlefen.andrd.bizcard.help;

import android.view.View;

import com.lorlefen.andrd.bizcard.main.ActivityMain;

class TermsClickListener implements View.OnClickListener {

    final LegalFragment fragment;

    TermsClickListener(LegalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((ActivityMain) fragment.getActivity()).showTermsOfUse();
    }
}
