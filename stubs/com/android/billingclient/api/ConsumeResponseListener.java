/*
 * Stand-in for the Play Billing Library 1.x ConsumeResponseListener (a billing service, not rebuilt here): a store
 * where nothing is bought.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken);
}
