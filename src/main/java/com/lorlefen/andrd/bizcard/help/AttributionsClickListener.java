/*
 * When the bound view is tapped, asks the hosting activity, which must be ActivityMain, to show
 * the attributions screen.
 */
package com.lorlefen.andrd.bizcard.help;

import android.view.View;

import com.lorlefen.andrd.bizcard.main.ActivityMain;

class AttributionsClickListener implements View.OnClickListener {

    final LegalFragment fragment;

    AttributionsClickListener(LegalFragment legalFragment) {
        this.fragment = legalFragment;
    }

    @Override
    public void onClick(View v) {
        ((ActivityMain) fragment.getActivity()).showAttributions();
    }
}
