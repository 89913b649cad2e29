/*
 * Runs the screen where the user buys the ad-free upgrade: it fills an account spinner, and the
 * buy button checks in order whether ads are already off and whether BillingManager is set up, and
 * only then starts the purchase flow for the "adfree" item. Activity results go to BillingManager
 * first. The outcome arrives in a(), which posts an error, verification-failure or thank-you
 * runnable to the handler and asks BillingManager to grant ad-free.
 */
package com.lorlefen.andrd.bizcard.iab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Spinner;

import com.a.a.a.h;
import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.contact.AccountTypeInfo;
import com.lorlefen.andrd.bizcard.main.AccountAdapter;
import com.lorlefen.andrd.bizcard.util.AdSettings;
import com.lorlefen.andrd.bizcard.util.AppUtils;

public class ActivityIabAdFree extends FragmentActivity implements com.a.a.a.e {

    /**
     * Log/debug tag value.
     */
    private static final String TAG = ActivityIabAdFree.class.getSimpleName();

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and the
     * posted message runnables run there, where dialogs may be shown.
     */
    private final Handler handler = new Handler();
    private AccountAdapter accountAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /* initialize superclass */
        super.onCreate(savedInstanceState);

        Log.i(TAG, "starting activity");

        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.fragment_goadfree);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.logo_red);

        // The spinner adapter is the main-package AccountAdapter, built over the account list from
        // the static loadAccounts of the contact.common class of the same name.
        this.accountAdapter = new AccountAdapter(this, com.lorlefen.andrd.bizcard.contact.common.AccountAdapter.loadAccounts(this));

        final Spinner sp = (Spinner) findViewById(R.id.account);
        sp.setAdapter(this.accountAdapter);
    }

    /**
     * Called when the user clicks the 'buy ad free' button.
     *
     * @param view reference to the clicked button
     */
    public void buyAdFree(final View view) {

        Log.d(TAG, "Buy ad-free clicked.");

        // Order matters: an already ad-free user gets this message even when billing is
        // unavailable, and the purchase flow is reached only with a set-up helper, since
        // BillingManager's launch method dereferences it directly.
        if (AdSettings.getInstance().isAdsDisabled()) {
            AppUtils.showErrorMessage(this,
                    "You have already purchased the ad-free option. No need to buy it again !!");

        } else if (!BillingManager.getInstance().isSetupDone()) {

            AppUtils.showErrorMessage(
                    this,
                    "There was an error accessing Google Play Billing Service. Purchase cannot be completed. Please try later !");

        } else {

            Log.d(TAG, "Launching purchase flow");

            final Spinner sp = (Spinner) this
                    .findViewById(R.id.account);

            @SuppressWarnings("unused")
            final String account = ((AccountTypeInfo) sp
                    .getSelectedItem()).getName();

            // 10001 is the request code that later comes back through onActivityResult below,
            // where BillingManager gets the first chance to consume it.
            BillingManager.getInstance().launchPurchaseFlow(this,
                    10001, "", this);
        }
    }

    public void cancel(final View view) {
        finish();
    }

    @Override
    public void a(final com.a.a.a.g result, final h purchase) {

        Log.d(TAG, "Purchase finished: " + result + ", purchase: "
                + purchase);

        // A failed result returns here, before verification, so nothing is granted and only the
        // error runnable is queued.
        if (result.c()) {
            handler.post(new PurchaseErrorRunnable(this));
            Log.e(TAG, "Error purchasing: " + result);
            return;
        }

        // Verification is asked only for results that passed the failure check above.
        if (!BillingManager.getInstance().verifyPurchase(purchase)) {
            handler.post(new AuthFailureRunnable(this));
            Log.e(TAG,
                    "Error purchasing. Authenticity verification failed.");
            return;
        }

        Log.d(TAG, "Purchase successful.");

        // Only the "adfree" item leads to a grant; any other item is logged as successful and
        // nothing else happens.
        if (purchase.a().equals("adfree")) {
            Log.d(TAG,
                    "Purchased ad-free. Congratulating user.");

            // bought the premium upgrade!
            handler.post(new ThankYouRunnable(this));

            // post only queues the thank-you dialog, so the grant here does not wait for it to be
            // shown.
            BillingManager.getInstance().grantAdFree(this);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + ","
                + resultCode + "," + data);
        // Pass on the activity result to the BillingManager for handling
        if (!BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            // Results BillingManager does not claim go to the superclass, so other request codes
            // are still delivered normally.
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
}
