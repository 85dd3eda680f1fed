// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not on the class
// path here. It answers unpaid: no purchase is owned and a purchase flow fails with
// BILLING_UNAVAILABLE, unless a test has approved the next purchase (BillingClient.standInApproveNextPurchase).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The stand-in store is one in-memory list of owned purchases shared by all clients. Answers are
 * posted to the main thread, as the real library calls back there.
 */
public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<String> ownedTypes = new ArrayList<>();
    private static boolean approveNext;

    /**
     * Stand-in only (tests): the next purchase flow completes and the item becomes owned.
     */
    public static synchronized void standInApproveNextPurchase() {
        approveNext = true;
    }

    /**
     * Stand-in only (tests): forgets every owned purchase and any approval.
     */
    public static synchronized void standInReset() {
        owned.clear();
        ownedTypes.clear();
        approveNext = false;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no context or listener, where the library's build throws when the purchases
         * listener is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Ready at once, and setup always reports OK, while the library connects asynchronously;
        // onBillingServiceDisconnected is never called here.
        ready = true;
        handler.post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        // Makes one SkuDetails per asked SKU, with no price, whereas the library returns only
        // products the store knows.
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(ready ? ok() : disconnected(), ready ? details : null));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        SkuDetails sku = params.skuDetails;
        Purchase purchase;
        synchronized (BillingClient.class) {
            if (!approveNext) {
                return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "no Play Store in this build");
            }
            approveNext = false;
            for (Purchase p : owned) {
                if (p.getSku().equals(sku.getSku())) {
                    return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned");
                }
            }
            purchase = new Purchase(sku.getSku(), UUID.randomUUID().toString(), Purchase.PurchaseState.PURCHASED);
            owned.add(purchase);
            ownedTypes.add(sku.getType());
        }
        List<Purchase> list = new ArrayList<>();
        list.add(purchase);
        handler.post(() -> {
            if (listener != null) {
                listener.onPurchasesUpdated(ok(), list);
            }
        });
        return ok();
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (int i = 0; i < owned.size(); i++) {
                if (ownedTypes.get(i).equals(skuType)) {
                    list.add(owned.get(i));
                }
            }
        }
        return new Purchase.PurchasesResult(ok(), list);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
        synchronized (BillingClient.class) {
            for (int i = 0; i < owned.size(); i++) {
                if (owned.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                    // The purchase is removed even when the client is not ready, though the answer
                    // then reports not connected.
                    owned.remove(i);
                    ownedTypes.remove(i);
                    result = ok();
                    break;
                }
            }
        }
        BillingResult answer = ready ? result : disconnected();
        handler.post(() -> responseListener.onConsumeResponse(answer, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
        synchronized (BillingClient.class) {
            for (Purchase p : owned) {
                if (p.getPurchaseToken().equals(params.purchaseToken)) {
                    p.setAcknowledged(true);
                    result = ok();
                }
            }
        }
        BillingResult answer = ready ? result : disconnected();
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(answer));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Reports SERVICE_UNAVAILABLE, where the library reports SERVICE_DISCONNECTED (-1), a code
     * this stub's BillingResponseCode lacks.
     */
    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "not connected");
    }
}
