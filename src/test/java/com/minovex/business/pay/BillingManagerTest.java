/*
 * Exercises BillingManager against the BillingClient's standIn hooks. Each test builds a manager
 * on a plain activity and registers a listener that writes every callback into events. It then
 * idles the main looper so queued callbacks run before anything is asserted. standInReset runs
 * before and after each test, and standInApproveNextPurchase decides whether the next purchase
 * succeeds. The last test checks CoinManager's hint counts directly.
 */
package com.minovex.business.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Shop purchases through Play Billing: unpaid unless the test approves a purchase; a subscription
 * turns premium on and lapses when Play no longer lists it; a hint pack is consumed into hints.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * Each callback appends one line such as "success <sku>", so a test compares the whole
     * sequence, in call order, as one string.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    private final BillingManager.BillingListener listener = new BillingManager.BillingListener() {
        @Override
        public void onPurchaseSuccess(String sku) {
            events.add("success " + sku);
        }

        @Override
        public void onPurchaseFailed(int code, String sku) {
            events.add("failed " + code + " " + sku);
        }

        @Override
        public void onPurchaseConsumed(String sku) {
            events.add("consumed " + sku);
        }

        @Override
        public void onBillingError(int code, String sku) {
            events.add("error " + code + " " + sku);
        }
    };

    @Before
    public void setUp() {
        // Reset before the activity is built so no approval or purchase from an earlier test
        // carries over.
        BillingClient.standInReset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        BillingClient.standInReset();
    }

    private BillingManager connected() {
        BillingManager manager = new BillingManager(activity);
        manager.addListener(listener);
        // Idling the main looper lets the client's connection callbacks run, so isBillingAvailable
        // is already true when the manager is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void purchaseStaysUnpaidWithoutApproval() {
        BillingManager manager = connected();
        assertTrue(manager.isBillingAvailable());
        manager.startSubscription("com.paintitfunny.colorbynumber.weekly.premium");
        shadowOf(Looper.getMainLooper()).idle();
        // Without approval the only callback is onPurchaseFailed with code 3 for that sku, and no
        // success follows.
        assertEquals("[failed 3 com.paintitfunny.colorbynumber.weekly.premium]", events.toString());
        assertFalse(PayConfig.isPurchased());
        assertFalse(manager.isSubscribed());
    }

    @Test
    public void approvedSubscriptionTurnsPremiumOnUntilItLapses() {
        BillingManager manager = connected();
        // Approval covers only the next purchase, so it is set just before startSubscription.
        BillingClient.standInApproveNextPurchase();
        manager.startSubscription("com.paintitfunny.colorbynumber.monthly2.premium");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[success com.paintitfunny.colorbynumber.monthly2.premium]", events.toString());
        // isAdFree is checked after the successful subscription; isPurchased is checked false once
        // it lapses below.
        assertTrue(PayConfig.isAdFree());

        // After the reset no purchase is listed, and a newly connected manager picks that up,
        // turning premium off.
        BillingClient.standInReset();
        connected();
        assertFalse(PayConfig.isPurchased());
    }

    @Test
    public void boughtHintPackIsConsumedOnce() {
        BillingManager manager = connected();
        BillingClient.standInApproveNextPurchase();
        // The approved startInAppPurchase reports success; the two startPurchase calls for the
        // same sku follow it.
        manager.startInAppPurchase("com.paintitfunny.colorbynumber.iap.1");
        shadowOf(Looper.getMainLooper()).idle();
        manager.startPurchase("com.paintitfunny.colorbynumber.iap.1");
        shadowOf(Looper.getMainLooper()).idle();
        manager.startPurchase("com.paintitfunny.colorbynumber.iap.1");
        shadowOf(Looper.getMainLooper()).idle();
        // The first startPurchase consumes the owned pack and the second ends in onBillingError
        // with code 8, so the pack turns into hints at most once.
        assertEquals("[success com.paintitfunny.colorbynumber.iap.1, consumed com.paintitfunny.colorbynumber.iap.1,"
                + " error 8 com.paintitfunny.colorbynumber.iap.1]", events.toString());
        // A consumed hint pack does not count as premium.
        assertFalse(PayConfig.isPurchased());
    }

    @Test
    public void hintWalletNeverGoesBelowZero() {
        int start = CoinManager.getTipCount();
        CoinManager.addTips(2);
        // addCoins(-5) after addTips(2) still leaves getCoins at start + 2, e.g. start 3 gives 5,
        // so the negative amount is not taken off.
        CoinManager.addCoins(-5);
        assertEquals(start + 2, CoinManager.getCoins());
        // start + 3 uses is one more than the start + 2 hints held, so the last useTip runs on an
        // empty wallet and the count must stay at 0.
        for (int i = 0; i < start + 3; i++) {
            CoinManager.useTip();
        }
        assertEquals(0, CoinManager.getTipCount());
    }
}
