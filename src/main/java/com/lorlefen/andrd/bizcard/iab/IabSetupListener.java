/*
 * Single callback that BillingManager.grantAdFree invokes before saving the ad-free flag.
 */
package com.lorlefen.andrd.bizcard.iab;

public interface IabSetupListener {

    void onSuccess();
}
