/*
 * Stand-in for the in-app billing helper under the obfuscated names the app uses. It binds to no
 * store and answers unpaid: a purchase flow reports a failed result and no purchase. Only a test's
 * own call to deliverNextPurchase makes the next flow deliver a purchase.
 */
package com.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** The billing helper. */
public class d {
    private static h nextPurchase;

    public d(Context context, String base64PublicKey) {}

    /** Test hook: the next purchase flow succeeds with this purchase. */
    public static void deliverNextPurchase(h purchase) {
        nextPurchase = purchase;
    }

    /** Debug logging on or off. */
    public void a(boolean enable) {}

    /** Whether the helper is set up: it binds to nothing, so it is ready once made. */
    public boolean a() {
        return true;
    }

    /** Disposes the helper. */
    public void b() {}

    /** Launches a purchase flow for the sku and reports its end to the listener. */
    public void a(Activity activity, String sku, int requestCode, e listener, String extraData) {
        h purchase = nextPurchase;
        nextPurchase = null;
        if (purchase == null) {
            listener.a(new g(3, "Billing unavailable"), null);
        } else {
            listener.a(new g(0, "OK"), purchase);
        }
    }

    /** Handles a result of the purchase flow's activity: there is none, so nothing is handled. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
