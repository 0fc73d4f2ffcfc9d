/*
 * Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves:
 * only the members that this app calls. It answers unpaid; see BillingClient.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
