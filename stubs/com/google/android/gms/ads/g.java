/*
 * Stand-in for the Google Mobile Ads SDK. It reaches no network and shows no ad. Where the SDK's
 * documentation does not confirm a name, the obfuscated name the app uses stays.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** The interstitial: it never loads, so it is never shown. */
public class g {
    private AdListener listener;

    public g(Context context) {}
    /** Sets the ad unit id. */
    public void a(String adUnitId) {}
    public void a(AdListener listener) {
        this.listener = listener;
    }
    /** Loads an ad: none comes. */
    public void a(AdRequest request) {
        if (listener != null) listener.a(3);
    }
    /** Whether an ad is loaded. */
    public boolean a() {
        return false;
    }
    /** Shows the ad. */
    public void b() {}
}
