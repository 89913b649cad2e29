/*
 * Shows a generic purchase-error message when run; ActivityIabAdFree posts it when the result
 * reports failure.
 */
package com.lorlefen.andrd.bizcard.iab;

import com.lorlefen.andrd.bizcard.util.AppUtils;

class PurchaseErrorRunnable implements Runnable {

    final ActivityIabAdFree activity;

    PurchaseErrorRunnable(final ActivityIabAdFree activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUtils.showErrorMessage(activity, "Sorry. There was an error completing your purchase");
    }
}
