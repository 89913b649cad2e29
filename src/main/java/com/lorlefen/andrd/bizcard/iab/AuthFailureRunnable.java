/*
 * Shows the verification-failure error on the given activity when run; ActivityIabAdFree posts it
 * to its handler.
 */
package com.lorlefen.andrd.bizcard.iab;

import com.lorlefen.andrd.bizcard.util.AppUtils;

class AuthFailureRunnable implements Runnable {

    final ActivityIabAdFree activity;

    AuthFailureRunnable(final ActivityIabAdFree activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUtils.showErrorMessage(activity, "Error purchasing. Authenticity verification failed.");
    }
}
