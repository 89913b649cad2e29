/*
 * On tap, passes the support fragment to AppUtils to zip and send the log, as the help screen's
 * log button does.
 */
package com.lorlefen.andrd.bizcard.help;

import android.view.View;

import com.lorlefen.andrd.bizcard.util.AppUtils;

class SendLogClickListener implements View.OnClickListener {

    final SupportFragment fragment;

    SendLogClickListener(SupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppUtils.zipAndSendLog(fragment);
    }
}
