/*
 * Stand-in for the Google Mobile Ads SDK under the obfuscated names the app uses. It reaches no
 * network and shows no ad.
 */
package com.google.android.gms.ads;

/** Ad listener base: loaded, failed, opened, closed, left the app. */
public abstract class a_2 {
    public void a() {}
    public void a(int errorCode) {}
    public void b() {}
    public void c() {}
    public void d() {}
}
