/*
 * On tap, starts a feedback e-mail through AppUtils, with text naming the app and its current
 * version: "Feedback for CardToContact version " followed by that version.
 */
package com.lorlefen.andrd.bizcard.help;

import android.view.View;

import com.lorlefen.andrd.bizcard.util.AppUtils;

class FeedbackClickListener implements View.OnClickListener{

    final HelpFragment fragment;

    FeedbackClickListener(HelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppUtils.sendFeedbackEmail(fragment, "Feedback for CardToContact version "+ AppUtils.getAppVersion(fragment.getActivity()));
    }
}
