// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not on the class
// path here. It answers unpaid: no purchase is owned and a purchase flow fails with
// BILLING_UNAVAILABLE, unless a test has approved the next purchase (BillingClient.standInApproveNextPurchase).
package com.android.billingclient.api;

public class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Accepts a missing token here, where the library's build throws IllegalArgumentException.
         */
        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
