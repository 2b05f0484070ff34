/*
 * Stand-in for the Play Billing Library 1.x SkuDetailsParams (a billing service, not rebuilt here): a store
 * where nothing is bought.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private SkuDetailsParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkusList(List<String> skusList) {
            return this;
        }

        public Builder setType(@BillingClient.SkuType String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
