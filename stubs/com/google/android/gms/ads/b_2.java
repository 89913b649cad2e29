/*
 * Stand-in for the Google Mobile Ads SDK under the obfuscated names the app uses. It reaches no
 * network and shows no ad.
 */
package com.google.android.gms.ads;

/** An ad request. */
public final class b_2 {
    b_2() {}
}
