/*
 * Stand-in for the Google Mobile Ads SDK. It reaches no network and shows no ad. Where the SDK's
 * documentation does not confirm a name, the obfuscated name the app uses stays.
 */
package com.google.android.gms.ads;

/** Ad listener base. */
public abstract class AdListener {
    public void onAdLoaded() {}
    /** The ad failed to load, with the error code. */
    public void a(int errorCode) {}
    public void onAdOpened() {}
    public void onAdClosed() {}
    /** The user left the app from the ad. */
    public void d() {}
}
