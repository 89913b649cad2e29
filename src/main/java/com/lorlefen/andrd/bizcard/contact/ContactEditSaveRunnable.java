/*
 * Runs on the UI thread after ActivityContactEdit.onSaveSuccess. It shows the interstitial ad,
 * reports success and closes the editor.
 */
package com.lorlefen.andrd.bizcard.contact;

class ContactEditSaveRunnable implements Runnable {
    final ActivityContactEdit editActivity;
    ContactEditSaveRunnable(ActivityContactEdit editActivity){
        this.editActivity  = editActivity;
    }

    @Override public void run() {
        editActivity.adManager.showInterstitial();
        // 101 signals success, and onSaveFailure uses 102.
        editActivity.setResult(101);
        editActivity.finish();
    }
}
