/*
 * On tap, passes the help fragment to AppUtils, which zips and sends the log.
 */
package com.lorlefen.andrd.bizcard.help;

import android.view.View;

import com.lorlefen.andrd.bizcard.util.AppUtils;

class EmailLogsClickListener implements View.OnClickListener{

    final HelpFragment fragment;

    EmailLogsClickListener(HelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppUtils.zipAndSendLog(fragment);
    }
}
