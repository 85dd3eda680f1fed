/*
 * Checks InterstitialFlowManager.launchColorPage, recording what it passes to its open callback in
 * the opened list. Each launch idles the main looper so that posted ad callbacks run before the
 * assertions. Some tests initialise the ad SDK from the project's ad_config.json, and one also
 * sets AppLovinSdk.fillAds and loads a reward ad so that an ad is ready. The SDK and the manager
 * are singletons shared across the JVM, so they are released before and after every test, and
 * tearDown also resets fillAds so that later tests see no fill.
 */
package com.minovex.business.color.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.notify.SendADEventListener;
import com.minovex.business.ads.AdManager;
import com.minovex.business.ads.RewardAd;
import com.minovex.business.color.draw.dialog.CountdownAdDialog;

import com.applovin.sdk.AppLovinSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ad gate every picture open goes through (InterstitialFlowManager.launchColorPage, as
 * ColorDrawLauncher and the library/daily items call it): the interstitial path opens the page
 * once as not rewarded; the locked-picture path opens it as rewarded when no ad is ready, shows
 * the countdown dialog when one is, and opens nothing offline.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialFlowManagerJobTest {

    /**
     * The host is a plain, fully set-up Activity, enough for launchColorPage to show dialogs on.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /** What realToColorPage was called with. */
    private final List<Boolean> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // other test classes in this JVM may have set the ad SDK up
        ADManager.getInstance().release();
    }

    @After
    public void tearDown() {
        // fillAds is static, so leaving it true would make later tests find ads ready.
        AppLovinSdk.fillAds = false;
        InterstitialFlowManager.getInstance().onDestroy();
        ADManager.getInstance().release();
    }

    private void launch(boolean showInterstitial) {
        // opened::add serves as the callback, recording the rewarded flag for picture p002.
        InterstitialFlowManager.getInstance().launchColorPage(host, showInterstitial, "p002", opened::add);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialPathWithoutReadyAdOpensThePageOnceNotRewarded() {
        launch(true);

        // Exactly one entry, false: the page opened once as not rewarded.
        assertEquals(Collections.singletonList(false), opened);
    }

    @Test
    public void lockedPictureWithoutAdsOpensThePageRewarded() {
        // Confirms ads are not enabled, since no test has initialised the SDK at this point.
        assertFalse(AdManager.isAdEnabled());

        launch(false);

        assertEquals(Collections.singletonList(true), opened);
    }

    /**
     * The event listener ignores every event. The config is read from src/main/assets relative to
     * the working directory, and initialize must return true for the ad tests to mean anything.
     */
    private static void initAds(Application app) throws Exception {
        AdManager.initApplication(app, app);
        ADManager.setSendADEventListener(new SendADEventListener() {
            @Override
            public void sendEvent(String eventName, Bundle bundle) {
            }

            @Override
            public void setUserProperties(String key, String value) {
            }
        });
        String config = new String(Files.readAllBytes(new File("src/main/assets/ad_config.json").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(ADManager.getInstance().initialize(app, config));
    }

    @Test
    public void lockedPictureWithAdsButNoFillOpensThePageRewarded() throws Exception {
        initAds(app);

        launch(false);

        assertEquals(Collections.singletonList(true), opened);
    }

    @Test
    public void lockedPictureWithAReadyAdShowsTheCountdownAndBackOpensNothing() throws Exception {
        initAds(app);
        // Filling ads and loading the reward01 unit before the launch leaves a reward ad ready
        // when the gate checks for one.
        AppLovinSdk.fillAds = true;
        new RewardAd("reward01").requestLoad(false);
        shadowOf(Looper.getMainLooper()).idle();

        launch(false);

        // With a ready ad, the gate shows a CountdownAdDialog and does not open the page.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog instanceof CountdownAdDialog);
        assertTrue(dialog.isShowing());
        assertTrue(opened.isEmpty());

        // Backing out of the countdown closes the dialog, and the page still does not open.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(opened.isEmpty());
    }

    @Test
    public void lockedPictureOfflineOpensNothingAndSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info makes the device look offline, so the locked path opens nothing and
        // shows a toast instead.
        shadowOf(cm).setActiveNetworkInfo(null);

        launch(false);

        assertTrue(opened.isEmpty());
        assertNotNull(ShadowToast.getLatestToast());
    }
}
