/*
 * Drives the placements of the shipped ad config end to end. setUp points ADManager at the
 * Robolectric application, records every analytics event name the SDK sends, enables ads, starts
 * AppLovinSdkManager and builds AdManagerImpl from src/main/assets/ad_config.json read from disk.
 * Each test takes a placement by id, attaches a RecordingNotify, starts a request and runs the
 * main looper until it is idle, then checks the order of notifications, the group's state flags
 * and the event names. AppLovinSdk.fillAds decides whether loads succeed; it is static, so
 * tearDown resets it before the next test.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.SDKConfig;
import com.minovex.adsdk.adsdk_lib.adplatform.applovin.AppLovinSdkManager;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.IADRewardNotify;
import com.minovex.adsdk.adsdk_lib.notify.SendADEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The placements of the shipped ad config, run through AdManagerImpl, ADGroupSet, AdContext and
 * the platform tasks, with the networks' stand-ins answering.
 */
@RunWith(RobolectricTestRunner.class)
public class AdGroupSetFlowTest {
    private AdManagerImpl manager;
    /**
     * Event names only, in the order SendADEventListener received them, so tests can count repeats
     * such as adsdk_req.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Turns each callback into a short string, with the ad id where the callback has one, so tests
     * can check both presence and order through indexOf.
     */
    private static class RecordingNotify implements IADRewardNotify {
        final List<String> calls = new ArrayList<>();

        @Override public void OnAdClicked(String id) { calls.add("click"); }
        @Override public void OnAdClosed(String id) { calls.add("close"); }
        @Override public void OnAdLeavingApplication(String id) { calls.add("leave"); }
        @Override public void OnAdLoad(String id) { calls.add("load:" + id); }
        @Override public void OnAdGroupLoad(String id) { calls.add("groupLoad"); }
        @Override public void OnAdLoadFailed() { calls.add("loadFailed"); }
        @Override public void OnAdShow(String id) { calls.add("show:" + id); }
        @Override public void OnAdTryRefresh() { calls.add("refresh"); }
        @Override public void OnRewarded(String id, Object item, String action) { calls.add("reward:" + id); }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the manager is built, so the ADManager context and event listener are in
        // place when initialize runs.
        ADManager.setApplicationContext(app, app);
        ADManager.setSendADEventListener(new SendADEventListener() {
            @Override
            public void sendEvent(String eventName, Bundle bundle) {
                events.add(eventName);
            }

            @Override
            public void setUserProperties(String key, String value) {
            }
        });
        SDKConfig.setAdEnabled(true);
        AppLovinSdkManager.initSdk(app);
        manager = new AdManagerImpl();
        // Read from the source tree relative to the working directory, so the test uses the asset
        // file itself; if initialize returns false, setup fails.
        String config = new String(Files.readAllBytes(new File("src/main/assets/ad_config.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(manager.initialize(app, config));
    }

    @After
    public void tearDown() {
        AppLovinSdk.fillAds = false;
        // Releases the manager built in setUp, since every test builds a new one.
        manager.release();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including tasks posted while it runs,
        // without moving the clock forward, so only work already due is run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardedPlacementLoadsShowsAndRewards() {
        // Set before StartRequest so the load for reward01 succeeds.
        AppLovinSdk.fillAds = true;
        IADGroupSet reward = manager.getGroupSet("reward01");
        RecordingNotify notify = new RecordingNotify();
        reward.SetNotify(notify);

        reward.StartRequest();
        idle();
        // The load notification carries applovin_reward01, the id of this placement's AppLovin
        // entry in the config.
        assertTrue(notify.calls.contains("load:applovin_reward01"));
        assertTrue(reward.IsCanShowAD());
        assertTrue(reward.IsRequestFinish());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        reward.ShowAD(activity);
        idle();

        // indexOf returns -1 for a missing call, so show >= 0 is checked first, and the later
        // comparisons also fail if the reward or the close is missing.
        int show = notify.calls.indexOf("show:applovin_reward01");
        int rewarded = notify.calls.indexOf("reward:applovin_reward01");
        int closed = notify.calls.indexOf("close");
        assertTrue(show >= 0);
        assertTrue("reward comes after show", rewarded > show);
        assertTrue("close comes after reward", closed > rewarded);
        assertFalse(reward.IsShowing());
        assertTrue(events.contains("adsdk_show"));
    }

    @Test
    public void rewardedPlacementWithoutFillFailsAfterRetry() {
        // fillAds stays false here, so no load succeeds: two adsdk_req events show one retry, and
        // loadFailed is reported once in total.
        IADGroupSet reward = manager.getGroupSet("reward01");
        RecordingNotify notify = new RecordingNotify();
        reward.SetNotify(notify);

        reward.StartRequest();
        idle();

        assertEquals(1, count(notify.calls, "loadFailed"));
        assertFalse(reward.IsCanShowAD());
        assertTrue(reward.IsRequestFinish());
        assertEquals(2, count(events, "adsdk_req"));
    }

    @Test
    public void interstitialThatFailsToLoadReachesFailurePath() {
        IADGroupSet inter = manager.getGroupSet("inter01");
        RecordingNotify notify = new RecordingNotify();
        inter.SetNotify(notify);

        inter.StartRequest();
        idle();

        assertEquals(1, count(notify.calls, "loadFailed"));
        // The load for inter01_cb never arrives, and ShowAD on a group that cannot show does not
        // start showing; it sends adsdk_no_show instead.
        assertFalse(notify.calls.contains("load:inter01_cb"));
        assertFalse(inter.IsCanShowAD());
        assertTrue(inter.IsRequestFinish());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        inter.ShowAD(activity);
        assertFalse(inter.IsShowing());
        assertTrue(events.contains("adsdk_no_show"));
    }

    @Test
    public void unknownPlacementIsNotBuilt() {
        assertEquals(1, manager.getCount());
        assertTrue(manager.getGroupSet("reward01") != null && manager.getGroupSet("inter01") != null
                && manager.getGroupSet("banner01") != null);
        // banner02 is not in the config, so getGroupSet gives null rather than building a new
        // group.
        assertEquals(null, manager.getGroupSet("banner02"));
    }

    private static int count(List<String> list, String value) {
        int n = 0;
        for (String s : list) if (s.equals(value)) n++;
        return n;
    }
}
