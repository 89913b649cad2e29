/*
 * Stand-in for the Google Mobile Ads SDK under the obfuscated names the app uses. It reaches no
 * network and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** The interstitial: it never loads, so it is never shown. */
public class g {
    private a_2 listener;

    public g(Context context) {}
    /** Sets the ad unit id. */
    public void a(String adUnitId) {}
    public void a(a_2 listener) {
        this.listener = listener;
    }
    /** Loads an ad: none comes. */
    public void a(b_2 request) {
        if (listener != null) listener.a(3);
    }
    /** Whether an ad is loaded. */
    public boolean a() {
        return false;
    }
    /** Shows the ad. */
    public void b() {}
}
