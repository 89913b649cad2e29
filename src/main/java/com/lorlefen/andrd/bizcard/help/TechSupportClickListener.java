/*
 * On tap, starts an e-mail through the AppUtils feedback helper with the text "Support for
 * CardToContact version " plus the app version, so support mail can be told apart from feedback.
 */
package com.lorlefen.andrd.bizcard.help;

import android.view.View;

import com.lorlefen.andrd.bizcard.util.AppUtils;

class TechSupportClickListener implements View.OnClickListener {

    final SupportFragment fragment;

    TechSupportClickListener(SupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppUtils.sendFeedbackEmail(fragment, "Support for CardToContact version "+AppUtils.getAppVersion(fragment.getActivity()));
    }
}
