// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not on the class
// path here. It answers unpaid: no purchase is owned and a purchase flow fails with
// BILLING_UNAVAILABLE, unless a test has approved the next purchase (BillingClient.standInApproveNextPurchase).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
