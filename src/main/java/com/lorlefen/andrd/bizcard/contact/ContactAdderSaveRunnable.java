/*
 * Runs on the UI thread after ActivityContactAdder.onSaveSuccess. It shows the interstitial ad,
 * reports success and closes the adder.
 */
package com.lorlefen.andrd.bizcard.contact;

class ContactAdderSaveRunnable implements Runnable {
    final ActivityContactAdder adderActivity;
    ContactAdderSaveRunnable(ActivityContactAdder adderActivity){
        this.adderActivity  = adderActivity;
    }

    @Override public void run() {
        adderActivity.adManager.showInterstitial();
        // 101 signals success, and onSaveFailure uses 102.
        adderActivity.setResult(101);
        adderActivity.finish();
    }
}
