/*
 * Drives the app's ad placements end to end under Robolectric, using the ad config file from
 * src/main/assets: a rewarded ad, the interstitial at the colouring-page entry and exit, the
 * colouring-page banner, and the activity hand-off to the ad SDK. setUp resets the interstitial
 * limiter, wires the application into AdManager, records every event the SDK sends into events,
 * and initializes ADManager from the config file. tearDown turns fill off, clears the limiter and
 * releases ADManager, so each test starts with nothing loaded. Callbacks append to calls, and the
 * tests check those entries only after idling the main looper, which is where loads and shows
 * complete.
 */
package com.minovex.business.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinSdk;
import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.SendADEventListener;
import com.minovex.business.color.draw.ColorDrawBannerController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's placements (RewardAd, InterstitialAd2, AdsActivity) over the shipped ad config, with
 * the networks' stand-ins answering.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementFlowTest {
    /**
     * Callback traces such as "load:applovin_reward01", in arrival order; the rewarded test
     * compares positions in this list, so entries must be appended in the order the callbacks
     * fire.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Names of the analytics events sent through ADManager, collected by the listener that setUp
     * installs.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * An AdsActivity that Robolectric can launch; the AppCompat theme is set before
     * super.onCreate, because the theme has to be in place by the time the window is created.
     */
    public static class PlacementActivity extends AdsActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Cleared first, so a limit set by markShown in an earlier test cannot hold back this
        // test's interstitials.
        InterstitialLimiter.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        AdManager.initApplication(app, app);
        ADManager.setSendADEventListener(new SendADEventListener() {
            @Override
            public void sendEvent(String eventName, Bundle bundle) {
                events.add(eventName);
            }

            @Override
            public void setUserProperties(String key, String value) {
            }
        });
        // The path is relative to the module directory, so the tests run the placement ids
        // reward01, inter01 and banner01 exactly as they ship; initialize must return true or
        // every test below is meaningless.
        String config = new String(Files.readAllBytes(new File("src/main/assets/ad_config.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(ADManager.getInstance().initialize(app, config));
    }

    @After
    public void tearDown() {
        // fillAds is static, so it is switched off here or the next test would get fill; release
        // drops the groups so no loaded ad carries over.
        AppLovinSdk.fillAds = false;
        InterstitialLimiter.instance = null;
        ADManager.getInstance().release();
    }

    /**
     * Runs everything queued on the main looper; the tests only assert on callbacks after calling
     * this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardedAdLoadsShowsAndRewards() {
        // With fill on, the load reports the unit applovin_reward01; showAd then shows it and
        // closes it with the rewarded flag true.
        AppLovinSdk.fillAds = true;
        RewardAd ad = new RewardAd("reward01");
        ad.onLoadCallback = id -> calls.add("load:" + id);
        ad.onShowCallback = id -> calls.add("show:" + id);
        ad.closeCallback = (id, rewarded) -> calls.add("close:" + id + ":" + rewarded);

        assertFalse(ad.isReady());
        ad.requestLoad(true);
        idle();
        assertTrue(calls.contains("load:applovin_reward01"));
        assertTrue(ad.isReady());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ad.showAd(activity));
        idle();

        int show = calls.indexOf("show:applovin_reward01");
        assertTrue(show >= 0);
        // indexOf returns -1 when the entry is absent, so this also fails if the close never came,
        // not only if it came before the show.
        assertTrue(calls.indexOf("close:applovin_reward01:true") > show);
        // buildEventName joins the placement reward01 and the network part of applovin_reward01
        // into reward01_applovin.
        assertEquals("reward01_applovin", RewardAd.buildEventName("reward01", "applovin_reward01"));
    }

    @Test
    public void rewardedAdWithoutFillFailsAndIsNotShown() {
        // fillAds is false here, left that way by tearDown.
        RewardAd ad = new RewardAd("reward01");
        ad.onLoadFailedCallback = payload -> calls.add("failed");
        ad.onShowFailedCallback = payload -> calls.add("showFailed");
        ad.requestLoad(true);
        idle();
        // A size of exactly 1 proves there was a single failure report and no load callback.
        assertEquals(1, calls.size());
        assertEquals("failed", calls.get(0));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing loaded, so showAd refuses and reports through onShowFailedCallback instead of
        // opening anything.
        assertFalse(ad.showAd(activity));
        assertTrue(calls.contains("showFailed"));
    }

    @Test
    public void interstitialThatFailsToLoadIsNotShownAndRequestsAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAd2.InterstitialListener listener = new InterstitialAd2.InterstitialListener() {
            @Override
            public void onShown() {
                calls.add("shown");
            }

            @Override
            public void onDismissed() {
                calls.add("dismissed");
            }
        };

        // showInterstitial returns false when nothing is ready, and as a side effect it starts a
        // load; the adsdk_try_to_load event shows that the load started.
        assertFalse(InterstitialAd2.showInterstitial(activity, "inter01", "exit_coloring_page", listener));
        // The failed show started a load, which the AppLovin and Chartboost stand-ins answer with no
        // fill.
        assertTrue(events.contains("adsdk_try_to_load"));
        idle();
        // After idling, the group's request is finished but it has nothing to show, and the
        // listener never fired.
        IADGroupSet inter = AdManager.getAdSdk().getGroupSet("inter01");
        assertTrue(inter.IsRequestFinish());
        assertFalse(inter.IsCanShowAD());
        assertTrue(calls.isEmpty());
        // A separate InterstitialAdUnit for the same placement also refuses to show.
        assertFalse(new InterstitialAdUnit("inter01").showIfNotLimited(false));
    }

    @Test
    public void interstitialWithFillShowsAndItsCloseContinues() {
        AppLovinSdk.fillAds = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAd2.InterstitialListener listener = new InterstitialAd2.InterstitialListener() {
            @Override
            public void onShown() {
                calls.add("shown");
            }

            @Override
            public void onDismissed() {
                calls.add("dismissed");
            }
        };
        // The first call only starts the load; idling lets it complete with fill.
        assertFalse("nothing loaded yet: a load starts", InterstitialAd2.showInterstitial(activity, "inter01", "exit_coloring_page", listener));
        idle();

        // The second call finds the loaded ad; idling runs the show and the dismiss in that order,
        // and the finished show sets InterstitialLimiter, so the next interstitial would be held
        // back.
        assertTrue(InterstitialAd2.showInterstitial(activity, "inter01", "exit_coloring_page", listener));
        idle();
        assertEquals(List.of("shown", "dismissed"), calls);
        assertTrue(InterstitialLimiter.getInstance().isLimited());
    }

    @Test
    public void colouringPageBannerIsPlacedFromTheNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        FrameLayout bannerView = new FrameLayout(activity);
        // The container starts GONE, so the test can see showBanner make it VISIBLE once an ad is
        // placed.
        container.setVisibility(View.GONE);
        ColorDrawBannerController banner = new ColorDrawBannerController(activity, container, bannerView);
        banner.showBanner();
        idle();
        assertEquals("no fill: nothing placed", 0, container.getChildCount());

        // the banner placement tries again after 30 s, and that load is placed
        AppLovinSdk.fillAds = true;
        banner.showBanner();
        // idleFor moves the looper clock 30 s ahead so the delayed retry runs; a plain idle would
        // not reach it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(container.getChildAt(0) instanceof AppLovinAdView);
        assertEquals(View.VISIBLE, container.getVisibility());
        banner.hideBanner();
        // hideBanner removes the placed view from the container again.
        assertEquals(0, container.getChildCount());

        // a banner loaded before the page asks (the app's start requests it) is placed at once
        BaseAdListener.requestAdGroup("banner01");
        idle();
        banner.showBanner();
        assertTrue(container.getChildAt(0) instanceof AppLovinAdView);
    }

    @Test
    public void interstitialIsHeldBackRightAfterAFullScreenAd() {
        // markShown sets the limit directly, as a full-screen ad that has just closed would.
        InterstitialLimiter.getInstance().markShown();
        assertTrue(InterstitialLimiter.getInstance().isLimited());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(InterstitialAd2.showInterstitial(activity, "inter01", "enter_coloring_page", null));
        // Held back before the placement is asked, so no load starts.
        assertFalse(events.contains("adsdk_try_to_load"));
    }

    @Test
    public void adsActivityIsTheAdSdksActivityWhileInFront() {
        // setup runs create through resume, making the activity ADManager's current one; pause
        // clears the current activity, but the activity is kept as the last one.
        ActivityController<PlacementActivity> controller = Robolectric.buildActivity(PlacementActivity.class).setup();
        assertSame(controller.get(), ADManager.getInstance().getActivity());
        controller.pause();
        assertNull(ADManager.getInstance().getActivity());
        assertSame(controller.get(), ADManager.getInstance().getLastActivity());
    }
}
