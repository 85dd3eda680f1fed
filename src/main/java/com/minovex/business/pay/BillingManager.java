/*
 * Wraps one BillingClient, built on the application context, and turns its asynchronous results
 * into calls on registered listeners. A purchase runs launch, then querySkuDetailsAsync, then
 * launchBillingFlow, then onPurchasesUpdated, then handlePurchase. Subscriptions write PayConfig,
 * while hint packs wait in the unconsumed map until startPurchase consumes them. The callbacks
 * share that map, the connected and released flags, and pendingSku. After release the listeners
 * are gone and a SKU query that finishes later is dropped.
 */
package com.minovex.business.pay;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.debug.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Google Play Billing for the shop: subscriptions (premium) and consumable hint packs. It
 * connects on creation and then reads the owned subscriptions into PayConfig. Results reach the
 * listeners on the main thread: a bought item gives onPurchaseSuccess, and the shop then calls
 * startPurchase to consume a hint pack, which ends in onPurchaseConsumed or onBillingError.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Every registered listener is told. The sku in onPurchaseFailed is null when Play reports a
     * failure before any launch has set pendingSku.
     */
    public interface BillingListener {
        void onPurchaseSuccess(String sku);

        /**
         * code is a BillingClient response code: 1 = canceled by the user, 7 = already owned.
         */
        void onPurchaseFailed(int code, String sku);

        void onPurchaseConsumed(String sku);

        void onBillingError(int code, String sku);
    }

    private static final String TAG = "BillingManager";

    /**
     * Kept as given because launchBillingFlow needs an Activity. A non-activity context can still
     * query and consume, but launch reports DEVELOPER_ERROR.
     */
    private final Context context;
    private final BillingClient billingClient;
    /**
     * Copy-on-write, so adding or clearing listeners while a callback iterates over them does not
     * disturb it.
     */
    private final List<BillingListener> listeners = new CopyOnWriteArrayList<>();
    /** Bought hint packs not consumed yet, by SKU. */
    private final Map<String, Purchase> unconsumed = Collections.synchronizedMap(new HashMap<>());
    /**
     * Volatile because the billing client's callbacks write these flags and callers read them on
     * their own threads.
     */
    private volatile boolean connected;
    private volatile boolean released;
    /**
     * Last SKU passed to launch. A failed onPurchasesUpdated names the item with it, because that
     * result carries no purchases.
     */
    private String pendingSku;
    /**
     * Action waiting for setup; the setup callback runs it once and clears it. A second whenReady
     * before setup replaces the first.
     */
    private Runnable onReady;

    public BillingManager(Context context) {
        this.context = context;
        // Pending purchases are enabled, so Play may report PENDING purchases; handlePurchase
        // skips them.
        billingClient = BillingClient.newBuilder(context.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup counts as connected. The owned items are then read before the
                // waiting action runs, so that action sees the fresh premium state.
                connected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                Logger.info(TAG, "setup finished", billingResult.getResponseCode());
                if (connected && !released) {
                    refreshPurchases();
                }
                // Taken and cleared before it runs, so it runs at most once; it also runs when
                // setup failed, and then sees the stored state.
                Runnable ready = onReady;
                onReady = null;
                if (ready != null && !released) {
                    ready.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag changes, and isBillingAvailable reports false from then on.
                connected = false;
            }
        });
    }

    /**
     * The stored premium state; it is refreshed once the connection is set up.
     */
    public boolean isSubscribed() {
        return PayConfig.isPurchased();
    }

    public boolean isBillingAvailable() {
        return connected && billingClient.isReady();
    }

    public void addListener(BillingListener listener) {
        // A listener added twice is told once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void release() {
        // Set first, so setup and SKU callbacks that arrive after release do nothing.
        released = true;
        listeners.clear();
        billingClient.endConnection();
    }

    public void startSubscription(String sku) {
        launch(sku, BillingClient.SkuType.SUBS);
    }

    public void startInAppPurchase(String sku) {
        launch(sku, BillingClient.SkuType.INAPP);
    }

    /**
     * Consumes the bought hint pack sku, so its hints can be granted and the pack bought again.
     */
    public void startPurchase(String sku) {
        // Purchases seen in this session or by refreshPurchases are in the map. Otherwise Play's
        // owned list is asked directly; for example, a pack bought in an earlier run and still
        // owned is found by findOwned.
        Purchase purchase = unconsumed.get(sku);
        if (purchase == null) {
            purchase = findOwned(BillingClient.SkuType.INAPP, sku);
        }
        // A pack that is not owned goes to onBillingError as ITEM_NOT_OWNED, not to
        // onPurchaseFailed.
        if (purchase == null) {
            notifyError(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, sku);
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Removed only after Play confirms, so a failed consume leaves the purchase in
                // place for another try.
                unconsumed.remove(sku);
                for (BillingListener listener : listeners) {
                    listener.onPurchaseConsumed(sku);
                }
            } else {
                notifyError(billingResult.getResponseCode(), sku);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // Covers USER_CANCELED, ITEM_ALREADY_OWNED and every other error. The SKU comes from
        // pendingSku because the result names no item.
        if (code != BillingClient.BillingResponseCode.OK || purchases == null) {
            notifyFailed(code, pendingSku);
            return;
        }
        // One update can carry several purchases; each is handled and reported on its own.
        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
        }
    }

    private void launch(String sku, String type) {
        // Overwritten by every launch, so a failure from the purchase sheet is reported under the
        // latest launched SKU.
        pendingSku = sku;
        List<String> skus = new ArrayList<>();
        skus.add(sku);
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // After release the listeners are cleared, so the result is dropped before any sheet
            // opens.
            if (released) {
                return;
            }
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                notifyFailed(billingResult.getResponseCode(), sku);
                return;
            }
            SkuDetails details = null;
            if (skuDetailsList != null) {
                // Only a detail with exactly this SKU is used. A null or empty list means Play
                // offers no such item, reported as ITEM_UNAVAILABLE.
                for (SkuDetails d : skuDetailsList) {
                    if (sku.equals(d.getSku())) {
                        details = d;
                    }
                }
            }
            if (details == null) {
                notifyFailed(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, sku);
                return;
            }
            // An instance built with the application context, as PayConfig builds one, always
            // stops here with DEVELOPER_ERROR.
            if (!(context instanceof Activity)) {
                notifyFailed(BillingClient.BillingResponseCode.DEVELOPER_ERROR, sku);
                return;
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
            BillingResult result = billingClient.launchBillingFlow((Activity) context, flowParams);
            // OK only means the Play sheet opened; the outcome arrives later in
            // onPurchasesUpdated.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                notifyFailed(result.getResponseCode(), sku);
            }
        });
    }

    /**
     * Pending purchases are left until Play reports them bought. A subscription is acknowledged
     * and turns premium on; a hint pack waits for startPurchase.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        String sku = purchase.getSku();
        // The SKU is classed by looking it up in the owned subscriptions. Anything not found there
        // is stored as a hint pack.
        if (findOwned(BillingClient.SkuType.SUBS, sku) != null) {
            acknowledge(purchase);
            PayConfig.setPurchased(true);
        } else {
            unconsumed.put(sku, purchase);
        }
        // Success is reported for both kinds; for a hint pack it only means the pack can now be
        // consumed.
        for (BillingListener listener : listeners) {
            listener.onPurchaseSuccess(sku);
        }
    }

    private void acknowledge(Purchase purchase) {
        // Purchases already acknowledged are skipped, so repeated refreshes send no extra
        // requests.
        if (purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // The result is only logged. A subscription left unacknowledged is tried again by the next
        // refreshPurchases, which acknowledges every owned PURCHASED subscription.
        billingClient.acknowledgePurchase(params, billingResult ->
                Logger.info(TAG, "acknowledged", purchase.getSku(), billingResult.getResponseCode()));
    }

    /**
     * Runs once the first connection attempt has finished (at once when it already has), with the
     * premium state refreshed when the connection came up.
     */
    void whenReady(Runnable runnable) {
        // Already connected: the purchases are read again at once, and the action runs on the
        // calling thread.
        if (connected) {
            refreshPurchases();
            runnable.run();
        } else {
            onReady = runnable;
        }
    }

    /**
     * Premium follows the owned subscriptions; owned hint packs are kept for consuming.
     */
    void refreshPurchases() {
        // queryPurchases answers synchronously from the client, with no callback.
        Purchase.PurchasesResult subs = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        // Premium is written only on an OK answer, so a failed query keeps the stored state. An OK
        // answer with no PURCHASED subscription turns premium off.
        if (subs.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            boolean active = false;
            if (subs.getPurchasesList() != null) {
                for (Purchase purchase : subs.getPurchasesList()) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        active = true;
                        acknowledge(purchase);
                    }
                }
            }
            PayConfig.setPurchased(active);
        }
        Purchase.PurchasesResult inApp = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // Hint packs are only ever added here; an entry leaves the map only when startPurchase's
        // consume succeeds.
        if (inApp.getResponseCode() == BillingClient.BillingResponseCode.OK && inApp.getPurchasesList() != null) {
            for (Purchase purchase : inApp.getPurchasesList()) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    unconsumed.put(purchase.getSku(), purchase);
                }
            }
        }
    }

    private Purchase findOwned(String type, String sku) {
        Purchase.PurchasesResult result = billingClient.queryPurchases(type);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || result.getPurchasesList() == null) {
            return null;
        }
        for (Purchase purchase : result.getPurchasesList()) {
            // The first owned purchase with this SKU is returned.
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private void notifyFailed(int code, String sku) {
        for (BillingListener listener : listeners) {
            listener.onPurchaseFailed(code, sku);
        }
    }

    private void notifyError(int code, String sku) {
        for (BillingListener listener : listeners) {
            listener.onBillingError(code, sku);
        }
    }
}
