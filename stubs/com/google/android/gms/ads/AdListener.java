/*
 * Stand-in for the Google Mobile Ads SDK. It reaches no network and shows no ad.
 */
package com.google.android.gms.ads;

/** Ad listener base. */
public abstract class AdListener {
    public void onAdLoaded() {}
    /** The ad failed to load, with the error code. */
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdOpened() {}
    public void onAdClosed() {}
    /** The user left the app from the ad. */
    public void onAdLeftApplication() {}
}
