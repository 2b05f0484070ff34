/*
 * Stand-in for the Play Billing Library 1.x PurchasesUpdatedListener (a billing service, not rebuilt here): a store
 * where nothing is bought.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases);
}
