/*
 * Stand-in for the Google Mobile Ads SDK. It reaches no network and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The banner view: it stays empty, so it takes no room, and reports that no ad was loaded. */
public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }
    public void setAdUnitId(String adUnitId) {}
    public void setAdSize(AdSize size) {}
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
    /** Loads an ad: none comes. */
    public void loadAd(AdRequest request) {
        // The failure is reported at once, inside this call, while the SDK reports load results
        // later and asynchronously.
        if (listener != null) listener.onAdFailedToLoad(3);
    }
    public void resume() {}
    /** The view is released and its listener hears nothing more. */
    public void destroy() {
        listener = null;
    }
}
