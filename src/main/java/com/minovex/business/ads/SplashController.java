/*
 * Drives one splash ad from start to end in a single pass. loadConfigAndShow arms a MAX_WAIT_MS
 * timer and waits for the ad config, and loadAd reads the unit id and loads the Toutiao splash
 * into the container. show then displays the ad and cancels the timer. Every path funnels into
 * end, whose ended flag lets it run once, so a late load result after the timeout, or a close
 * after a failure, is ignored. A controller is single-use: once ended it never loads again.
 */
package com.minovex.business.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.adplatform.toutiao.ToutiaoSplashAd;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.PlatformIdResolver;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdEventListener;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.business.pay.PayConfig;
import com.minovex.business.splash.SplashActivity;

/**
 * The splash screen's ad: once the ad config is ready it loads the Toutiao splash unit of the
 * config ("platforms": {"Toutiao": {"splashID": "..."}}) into the container and shows it until the
 * user skips it or its time is over. The end listener is called exactly once: after the ad, or at
 * once when there is no unit, no ad or the config or the load takes longer than MAX_WAIT_MS.
 */
public class SplashController {
    /** Results given to the end listener. */
    public static final int END_SHOWN = 0;
    public static final int END_NO_AD = 1;
    public static final int END_TIMEOUT = 2;

    /**
     * One budget covers both the config wait and the ad load; the timer is cancelled only when the
     * ad is shown or the splash ends.
     */
    static final long MAX_WAIT_MS = 5000L;
    static final String SPLASH_UNIT_KEY = "splashID";

    public interface EndListener {
        void onEnd(int result);
    }

    private final SplashActivity activity;
    private final View container;
    private final ImageView logoView;
    /**
     * Bound to the main looper, so the timeout runs end on the UI thread when it fires.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one field so removeCallbacks can cancel exactly this runnable.
     */
    private final Runnable timeout = () -> end(END_TIMEOUT);
    private EndListener endListener;
    private ToutiaoSplashAd splashAd;
    /**
     * Set only once showSplash has been called; end uses it to decide whether the ad's views need
     * destroying.
     */
    private boolean showing;
    /**
     * Guards end and loadAd: once true, every later result is dropped.
     */
    private boolean ended;

    public SplashController(SplashActivity activity, View container, ImageView logoView) {
        this.activity = activity;
        this.container = container;
        this.logoView = logoView;
    }

    /**
     * Splash ads are part of the "cn" build only (as the Xiaomi logo of SplashActivity), and never
     * for ad-free users.
     */
    public static boolean shouldShowAds() {
        return "cn".equals("gp") && !PayConfig.isAdFree();
    }

    public void setEndListener(EndListener endListener) {
        this.endListener = endListener;
    }

    public void loadConfigAndShow() {
        // The timer starts before the listener is set, so a config that never answers still ends
        // the splash after five seconds.
        handler.postDelayed(timeout, MAX_WAIT_MS);
        AdManager.setConfigListener(new ADManager.InitCallback() {
            @Override
            public void onResult(boolean initialized) {
                // A config that failed to initialize ends with END_NO_AD at once rather than
                // waiting for the timer.
                if (initialized) {
                    loadAd();
                } else {
                    end(END_NO_AD);
                }
            }

            @Override
            public void onUnchanged() {
            }
        });
    }

    private void loadAd() {
        // The config can answer after the timeout has already ended the splash; nothing is loaded
        // then.
        if (ended) {
            return;
        }
        String codeId = PlatformIdResolver.getConfigValue(ADPlatform.Toutiao, SPLASH_UNIT_KEY);
        // Without a unit id or a container there is nothing to load into, so the splash ends
        // without waiting.
        if (TextUtils.isEmpty(codeId) || container == null) {
            AdLog.log("[splash] no splash ad unit");
            end(END_NO_AD);
            return;
        }
        splashAd = new ToutiaoSplashAd(activity, codeId);
        splashAd.setListener(new AdEventListener() {
            @Override
            public void onLoaded() {
                show();
            }

            @Override
            public void onLoadFailed(String message, int code) {
                AdLog.log("[splash] splash ad failed: " + message + "(" + code + ")");
                end(END_NO_AD);
            }

            @Override
            public void onClosed() {
                end(END_SHOWN);
            }
        });
        splashAd.load(container);
    }

    /**
     * Once the ad is on screen the wait limit no longer applies; the ad ends itself.
     */
    private void show() {
        // A load that finishes after end, or after the activity began finishing, is reported as no
        // ad; end returns at once if the splash has already ended.
        if (ended || activity.isFinishing()) {
            end(END_NO_AD);
            return;
        }
        handler.removeCallbacks(timeout);
        showing = true;
        splashAd.showSplash(container);
        if (logoView != null) {
            logoView.setVisibility(View.VISIBLE);
            // bringToFront raises the logo above its siblings in its parent so the ad does not
            // cover it.
            logoView.bringToFront();
        }
    }

    private void end(int result) {
        if (ended) {
            return;
        }
        ended = true;
        // Cancelled here as well, so an END_NO_AD or END_SHOWN before the deadline is not followed
        // by a timer firing END_TIMEOUT.
        handler.removeCallbacks(timeout);
        if (splashAd != null) {
            if (showing) {
                // Only an ad that was shown has views in the container to destroy; an ad still
                // loading is just detached.
                splashAd.destroy(container);
            }
            // Dropping the listener stops late SDK callbacks from reaching this controller.
            splashAd.setListener(null);
            splashAd = null;
        }
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        // The listener runs last, after the container is hidden; with no listener set the result
        // is dropped.
        if (endListener != null) {
            endListener.onEnd(result);
        }
    }
}
