/*
 * Stand-in for the Play Billing Library 1.x BillingFlowParams (a billing service, not rebuilt here): a store
 * where nothing is bought.
 */
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    private BillingFlowParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(@BillingClient.SkuType String type) {
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
