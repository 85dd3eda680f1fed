// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not on the class
// path here. It answers unpaid: no purchase is owned and a purchase flow fails with
// BILLING_UNAVAILABLE, unless a test has approved the next purchase (BillingClient.standInApproveNextPurchase).
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    /**
     * No public builder here, while the library creates results through
     * BillingResult.newBuilder().
     */
    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
