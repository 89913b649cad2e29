/*
 * Stand-in for the Google Mobile Ads SDK under the obfuscated names the app uses. It reaches no
 * network and shows no ad.
 */
package com.google.android.gms.ads;

/** An ad size; f is the smart banner. */
public final class e {
    public static final e f = new e();

    private e() {}
}
