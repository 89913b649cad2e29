/*
 * Stand-in for the Google Mobile Ads SDK. It reaches no network and shows no ad.
 */
package com.google.android.gms.ads;

/** An ad size. */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {}
}
