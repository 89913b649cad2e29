/*
 * Stand-in for the Google Mobile Ads SDK under the obfuscated names the app uses. It reaches no
 * network and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The banner view: it stays empty, so it takes no room, and reports that no ad was loaded. */
public class f extends FrameLayout {
    private a_2 listener;

    public f(Context context) {
        super(context);
    }
    public void setAdUnitId(String adUnitId) {}
    public void setAdSize(e size) {}
    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }
    /** Loads an ad: none comes. */
    public void a(b_2 request) {
        if (listener != null) listener.a(3);
    }
    /** Resumes. */
    public void a() {}
    /** Destroys: the view is released and its listener hears nothing more. */
    public void b() {
        listener = null;
    }
}
