/*
 * Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves:
 * only the members that this app calls. It answers unpaid; see BillingClient.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }

    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
