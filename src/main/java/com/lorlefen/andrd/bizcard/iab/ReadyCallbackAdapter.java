/*
 * Adapts a SlidingMenuFragment to IabSetupListener: onSuccess logs and calls the fragment's reset,
 * so a BillingManager set up with this adapter resets that menu when ad-free is granted.
 */
package com.lorlefen.andrd.bizcard.iab;

import com.lorlefen.andrd.bizcard.main.SlidingMenuFragment;
import com.lorlefen.andrd.bizcard.util.Log;

public class ReadyCallbackAdapter implements IabSetupListener {

    /**
     * Log/Debug tag value
     */
    private static final String TAG = ReadyCallbackAdapter.class.getSimpleName();

    /**
     * reference to ready callback target
     */
    private SlidingMenuFragment callback;

    public ReadyCallbackAdapter(SlidingMenuFragment callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "onSuccess.");
        this.callback.reset();
    }
}
