/*
 * Holds the BillingManager that created it; no other members declared.
 */
package com.lorlefen.andrd.bizcard.iab;

class InventoryListener implements com.a.a.a.f {

    final BillingManager manager;

    InventoryListener(BillingManager manager) {
        this.manager = manager;
    }
}
