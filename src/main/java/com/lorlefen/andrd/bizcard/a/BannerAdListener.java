package com.lorlefen.andrd.bizcard.a;

import com.lorlefen.andrd.bizcard.util.Log;

/**
 * An ad listener that listens for changes to all "banner" ad units.
 */
public class BannerAdListener extends com.google.android.gms.ads.AdListener {
    private static final String logTag = BannerAdListener.class.getSimpleName();
    
    /**
     * Set to true on load and never reset; nothing in this class reads it.
     */
    private boolean loaded = false;

    // Banner ad loaded.
    @Override
    public void onAdLoaded() {
        Log.d(logTag, "banner loaded");
        loaded = true;
    }

    // Banner ad failed to load with the given error code.
    @Override
    public void onAdFailedToLoad(int errorCode) {            
        // The code is formatted with %s, so it prints as a plain decimal number.
        Log.d(logTag, String.format("banner failed : %s", errorCode));
    }

    // Banner ad opened.
    @Override
    public void onAdOpened() {
        Log.d(logTag, "banner opened");
    }

    // Banner ad closed.
    @Override
    public void onAdClosed() {
        Log.d(logTag, "banner closed");
    }

    // User left the application from the banner ad.
    @Override
    public void onAdLeftApplication() {
        Log.d(logTag, "banner left application");
    }
}
