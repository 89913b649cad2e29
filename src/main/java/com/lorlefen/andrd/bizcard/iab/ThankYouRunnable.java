/*
 * Shows the thank-you dialog on the given activity when run; ActivityIabAdFree posts it just
 * before asking for the grant.
 */
package com.lorlefen.andrd.bizcard.iab;

import com.lorlefen.andrd.bizcard.util.AppUtils;

class ThankYouRunnable implements Runnable {

    final ActivityIabAdFree activity;

    ThankYouRunnable(final ActivityIabAdFree activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUtils.showMessageDialog(this.activity, "Thank you", "Thank you for upgrading to premium!");
    }
}
