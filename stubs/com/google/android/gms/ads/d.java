/*
 * Stand-in for the Google Mobile Ads SDK under the obfuscated names the app uses. It reaches no
 * network and shows no ad.
 */
package com.google.android.gms.ads;

/** Builder of an ad request. */
public final class d {
    public b_2 a() {
        return new b_2();
    }
}
