/*
 * Stand-in for the Google Mobile Ads SDK. It reaches no network and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** The interstitial: it never loads, so it is never shown. */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {}
    /** Sets the ad unit id. */
    public void setAdUnitId(String adUnitId) {}
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
    /** Loads an ad: none comes. */
    public void loadAd(AdRequest request) {
        // The failure is reported at once, inside this call, while the SDK reports load results
        // later and asynchronously.
        if (listener != null) listener.onAdFailedToLoad(3);
    }
    /** Whether an ad is loaded. */
    public boolean isLoaded() {
        return false;
    }
    /** Shows the ad. */
    public void show() {}
}
