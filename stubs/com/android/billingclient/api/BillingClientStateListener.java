/*
 * Stand-in for the Play Billing Library 1.x BillingClientStateListener (a billing service, not rebuilt here): a store
 * where nothing is bought.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode);

    void onBillingServiceDisconnected();
}
