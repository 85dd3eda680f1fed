/*
 * Checks the hints wallet by launching MainActivity more than once in a test and reading
 * CoinManager.getTipCount. The welcome test expects 3 hints after the first launch and none added
 * by the second. The premium test first buys a monthly subscription through BillingManager with
 * approval set. It then builds the main screen step by step, so a hierarchy listener can be
 * attached to the layout root before resume, and expects 3 + 5 hints with one "+5" label added and
 * removed. setUp resets billing, starts StubGameServer, marks the start as made and grants storage
 * permissions.
 */
package com.minovex.business.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.minovex.App;
import com.minovex.business.main.MainActivity;
import com.minovex.server.StubGameServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The hints wallet at launch: the main screen gives the 3-hint welcome gift once, and a
 * premium subscription gives its 5 hints once, with the "+5" flying over the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HintsWalletJobTest {

    @Before
    public void setUp() {
        // Reset first so no approval left by another test applies to this one.
        BillingClient.standInReset();
        StubGameServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // the start counts as made, as SplashActivity marks it (another first screen ends the process)
        ((App) app).markExitStarted();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        BillingClient.standInReset();
    }

    private static MainActivity launchMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MainActivity.class).putExtra("fromNotification", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Settling after setup lets the launch's posted work run before the count is read.
        settle(300);
        return main;
    }

    private static void settle(long millis) {
        // Advances the main looper in 50 ms steps: settle(300) runs six steps, and a value that is
        // not a multiple of 50 rounds up, e.g. 120 runs three steps, 150 ms in all.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void welcomeGiftOfThreeHintsOnlyOnce() {
        // The wallet is empty before any launch in this test.
        assertEquals(0, CoinManager.getTipCount());
        launchMain();
        assertEquals(3, CoinManager.getTipCount());
        // A second launch finds the gift recorded and leaves the count at 3.
        launchMain();
        assertEquals(3, CoinManager.getTipCount());
    }

    @Test
    public void premiumGivesFiveHintsOnce() {
        // a monthly subscription bought and approved through the billing stand-in
        BillingManager billing = new BillingManager(Robolectric.buildActivity(Activity.class).setup().get());
        // Idling lets the new manager connect before the purchase starts.
        shadowOf(Looper.getMainLooper()).idle();
        BillingClient.standInApproveNextPurchase();
        billing.startSubscription("com.paintitfunny.colorbynumber.monthly2.premium");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PayConfig.isPurchased());
        // The count is read after the purchase and before the main screen, so the launch's grants
        // are measured from it.
        int before = CoinManager.getTipCount();

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MainActivity.class).putExtra("fromNotification", 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        // Only create runs here, so the listener can be attached before start and resume, when the
        // hints are granted.
        MainActivity main = controller.create().get();
        // the main layout's root, where the flying hints are added
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        List<String> flown = new ArrayList<>();
        // TextViews added to or removed from the root are logged as "in" or "out" with their text,
        // giving the order in which the flying label came and went.
        root.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof TextView) {
                    flown.add("in " + ((TextView) child).getText());
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (child instanceof TextView) {
                    flown.add("out " + ((TextView) child).getText());
                }
            }
        });
        // the launch grant is shown a second after the start
        controller.start().postCreate(null).resume().visible();
        // 2500 ms covers the one-second delay plus the label's flight and removal.
        settle(2500);
        // before + 3 + 5: the welcome gift and the premium grant both land on this first launch.
        assertEquals(before + 3 + 5, CoinManager.getTipCount());
        assertEquals("the hints fly over the main screen", "[in +5, out +5]", flown.toString());

        // A later launch keeps premium but adds nothing, so the grant is tied to one launch rather
        // than to being subscribed.
        launchMain();
        assertTrue(PayConfig.isPurchased());
        assertEquals("the gift is given once", before + 3 + 5, CoinManager.getTipCount());
    }
}
