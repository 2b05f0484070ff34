/*
 * Stand-in for the Play Billing Library 1.x SkuDetails (a billing service, not rebuilt here): a store
 * where nothing is bought.
 */
package com.android.billingclient.api;

public class SkuDetails {
}
