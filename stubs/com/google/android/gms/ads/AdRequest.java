/*
 * Stand-in for the Google Mobile Ads SDK. It reaches no network and shows no ad.
 */
package com.google.android.gms.ads;

/** An ad request. */
public final class AdRequest {
    AdRequest() {}

    /** Builder of an ad request. */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
