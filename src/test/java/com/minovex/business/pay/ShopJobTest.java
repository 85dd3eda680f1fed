/*
 * Opens ShopActivity the way a caller would: a plain activity calls ShopActivity.start with
 * request code 273, and the shop is built from the recorded intent. Its items are then tapped with
 * performClick. Without approval the shop stays open and neither premium nor hints change. With
 * standInApproveNextPurchase set, a hint pack adds 5 hints and finishes with result 13 plus count
 * and sku extras, and a subscription finishes with result 12 and its sku.
 */
package com.minovex.business.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.minovex.App;
import com.paintitfunny.colorbynumber.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The shop lists the two subscriptions and the hint packs; a purchase stays unpaid and the shop
 * open unless the billing stand-in approves it, and an approved hint pack adds its hints and
 * returns 13 with the count.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobTest {

    @Before
    public void setUp() {
        // Reset before each test so an approval armed by another test cannot pay for a purchase
        // here.
        BillingClient.standInReset();
        // the start counts as made, as SplashActivity marks it (another first screen ends the process)
        ((App) RuntimeEnvironment.getApplication()).markExitStarted();
    }

    @After
    public void tearDown() {
        BillingClient.standInReset();
    }

    private static ShopActivity openShop() {
        Activity library = Robolectric.buildActivity(Activity.class).setup().get();
        ShopActivity.start(library, 273);
        // ShadowActivity records the intent passed to startActivityForResult; its request code
        // must be the 273 given to start.
        ShadowActivity.IntentForResult request = shadowOf(library).getNextStartedActivityForResult();
        assertEquals(273, request.requestCode);
        // The shop is built from the recorded intent, so it sees the same extras a real start
        // would give it.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, request.intent).setup().get();
        // Idling runs the shop's queued main-thread work before the items are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shop;
    }

    @Test
    public void goodsListedAndPurchaseStaysUnpaid() {
        ShopActivity shop = openShop();
        // All five items must be visible: the two subscription rows and the three hint packs.
        for (int id : new int[]{R.id.itemSub0, R.id.itemSub1, R.id.item_hints_0, R.id.item_hints_1, R.id.item_hints_2}) {
            assertEquals(View.VISIBLE, shop.findViewById(id).getVisibility());
        }
        // The count is taken after the shop opens, so only the taps below could change it.
        int hints = CoinManager.getTipCount();

        shop.findViewById(R.id.itemSub0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shop.findViewById(R.id.item_hints_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After unapproved purchases the shop stays open, premium stays off and the hint count is
        // unchanged.
        assertFalse(shop.isFinishing());
        assertFalse(PayConfig.isPurchased());
        assertEquals(hints, CoinManager.getTipCount());
    }

    @Test
    public void approvedHintPackAddsHintsAndReturnsCount() {
        ShopActivity shop = openShop();
        int hints = CoinManager.getTipCount();
        // Approval is set just before the tap so it applies to this one purchase.
        BillingClient.standInApproveNextPurchase();
        shop.findViewById(R.id.item_hints_0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // item_hints_0 adds 5 hints; the result intent repeats that count and the sku it was
        // bought as.
        assertEquals(hints + 5, CoinManager.getTipCount());
        assertTrue(shop.isFinishing());
        // A hint pack finishes the shop with result code 13; a subscription uses 12, as the next
        // test checks.
        assertEquals(13, shadowOf(shop).getResultCode());
        Intent result = shadowOf(shop).getResultIntent();
        assertEquals(5, result.getIntExtra("count", 0));
        assertEquals("com.paintitfunny.colorbynumber.iap.1", result.getStringExtra("sku"));
    }

    @Test
    public void approvedSubscriptionReturnsTheSku() {
        ShopActivity shop = openShop();
        BillingClient.standInApproveNextPurchase();
        shop.findViewById(R.id.itemSub1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // An approved subscription turns premium on before the shop returns its result.
        assertTrue(PayConfig.isPurchased());
        assertEquals(12, shadowOf(shop).getResultCode());
        assertEquals("com.paintitfunny.colorbynumber.monthly2.premium", shadowOf(shop).getResultIntent().getStringExtra("sku"));
    }
}
