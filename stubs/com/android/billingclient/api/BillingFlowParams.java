// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not on the class
// path here. It answers unpaid: no purchase is owned and a purchase flow fails with
// BILLING_UNAVAILABLE, unless a test has approved the next purchase (BillingClient.standInApproveNextPurchase).
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
