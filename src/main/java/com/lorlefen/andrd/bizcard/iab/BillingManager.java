/*
 * Keeps one process-wide billing helper behind a singleton. setup must run first: it stores the
 * listener, keeps the application context and creates the helper; isSetupDone, the purchase launch
 * for the fixed "adfree" item and activity-result handling all rely on that helper. grantAdFree
 * notifies the stored listener and then records "preferences_iab_adfree" in the default shared
 * preferences. dispose drops the helper, after which isSetupDone reports false until setup runs
 * again.
 */
package com.lorlefen.andrd.bizcard.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.a.a.a.h;

public class BillingManager {

    /**
     * Log/Debug tag value
     */
    private static final String TAG = BillingManager.class.getSimpleName();

    /**
     * instance singleton
     */
    private static BillingManager instance = new BillingManager();

    /**
     * Helper class to handle low level Google Play Billing Service logic
     */
    private com.a.a.a.d helper;

    /**
     * Internal reference to underlying listeners target
     */
    private IabSetupListener listener;

    /**
     * Internal reference to our application context
     */
    private Context context;

    private com.a.a.a.f inventoryListener = new InventoryListener(this);

    public static BillingManager getInstance() {
        return instance;
    }

    private BillingManager() {
        // singleton --> hide constructor
    }

    public void setup(final Activity activity, final IabSetupListener listener) {
        this.listener = listener;
        // The application context is stored rather than the activity, so the singleton keeps no
        // reference to the activity passed in.
        this.context = activity.getApplicationContext();
        this.helper = new com.a.a.a.d(activity,
                "-actual-key-here-");
        this.helper.a(true);
    }

    public void dispose() {
        Log.d(TAG, "Destroying helper.");
        if (this.helper != null) {

            this.helper.b();
        }
        // Nulled even when already null, so after dispose isSetupDone is false and the launch and
        // result methods need a new setup first.
        this.helper = null;
    }

    public boolean isSetupDone() {
        // Both conditions are needed: a helper must exist and its a() must return true.
        return ((this.helper != null) && this.helper.a());
    }

    public void launchPurchaseFlow(final Activity activity, final int requestCode, final
                                 String  account,
                                   final com.a.a.a.e listener) {
        // The item id "adfree" is fixed here and is the same value ActivityIabAdFree checks before
        // granting.
        this.helper.a(activity, "adfree", requestCode,
                listener, account);
    }

    public boolean verifyPurchase(final h purchase) {
        // the developer payload is read but not checked
        purchase.b();
        return true;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Expects setup to have run and dispose not to have followed, since helper is dereferenced
        // without a check.
        return this.helper.a(requestCode, resultCode, data);
    }

    private void persistAdFreeFlag(final Context context, boolean flag) {
        final SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences
                (context);
        // Only a false-to-true change is written: old false with flag true commits true; old true,
        // or flag false, writes nothing, so this method never clears the flag.
        final boolean oldValue = sprefs.getBoolean("preferences_iab_adfree", false);
        if ((!oldValue) && flag) {
            sprefs.edit().putBoolean("preferences_iab_adfree", true).commit();
        }
    }

    /**
     * Requires setup to have stored a listener; the listener is told before the flag is committed
     * to preferences.
     */
    public void grantAdFree(final Activity activity) {
        // notify listener
        this.listener.onSuccess();
        // persist flag = true
        persistAdFreeFlag(activity, true);
    }
}
