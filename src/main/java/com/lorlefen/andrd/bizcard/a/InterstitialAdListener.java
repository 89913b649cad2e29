package com.lorlefen.andrd.bizcard.a;

import android.os.Bundle;

import com.lorlefen.andrd.bizcard.util.Log;

/**
 * An ad listener that listens for changes to all "interstitial" ad units.
 */
public class InterstitialAdListener extends com.google.android.gms.ads.AdListener {
    private static final String logTag = InterstitialAdListener.class.getSimpleName();
    
    /**
     * Only ever set to true here, never cleared. It survives activity recreation through saveState
     * and restoreState.
     */
    private boolean interstitialReady = false;
        
    /**
     * A null bundle, as on a first start, leaves the flag false.
     */
    public void restoreState(Bundle state) {
        if (state != null) {
            interstitialReady = state.getBoolean("interstitialReady", false);
        }
    }
    
    /**
     * Writes under the same key restoreState reads. A null bundle is ignored.
     */
    public void saveState(Bundle state) {
        if (state != null) {
            state.putBoolean("interstitialReady", interstitialReady);
        }
    }
    
    // Interstitial ad loaded.
    @Override
    public void onAdLoaded() {
        Log.d(logTag, "interstital loaded");
        interstitialReady = true;
    }

    // Interstitial ad failed to load with the given error code.
    @Override
    public void onAdFailedToLoad(int errorCode) {            
        Log.d(logTag, String.format("interstital failed : %s", errorCode));
    }

    // Interstitial ad opened.
    @Override
    public void onAdOpened() {
        Log.d(logTag, "interstital opened");
    }

    // Interstitial ad closed.
    @Override
    public void onAdClosed() {
        Log.d(logTag, "interstital closed");
    }

    // User left the application from the interstitial ad.
    @Override
    public void onAdLeftApplication() {
        Log.d(logTag, "interstital left application");
    }
}
