/*
 * Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves:
 * only the members that this app calls. It answers unpaid; see BillingClient.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }

    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }
}
