/*
 * Wraps the ADManager singleton for the app. initAdSdk sends SDK events and user properties on to
 * analytics, then initializes the SDK. isCustomAdSetting returns false, so initialization takes
 * the callback branch that uses AdSdkConfig's local config. Once the config result arrives,
 * applyOnlineConfig marks a pending request and requests every ad group if an activity is already
 * set; otherwise setActivity makes those requests later. setConfigListener either answers at once
 * after the config has arrived or parks a single listener that the init callback calls.
 */
package com.minovex.business.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.helper.assets.io.AssetReader;
import com.minovex.App;
import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.SDKConfig;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSetNotify;
import com.minovex.adsdk.adsdk_lib.notify.SendADEventListener;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.main.MainFeatureGate;
import com.minovex.common.analyze.AnalyticsSdk;

/**
 * AdSdk wrapper
 */

public class AdManager {
    /**
     * Set when a config result arrives and cleared after requestAllAdGroups gets past the
     * main-screen gate. It lets a later setActivity catch up on requests that could not run
     * without an activity.
     */
    private static boolean hasPendingAdRequest;
    /**
     * Becomes true in the init callback whether the config load succeeded or failed.
     */
    private static boolean isConfigReady;

    /**
     * Holds a single slot: a second setConfigListener call before the config is ready replaces the
     * first listener, and that first listener is never called.
     */
    public static ADManager.InitCallback pendingListener;

    static void onConfigLoaded(final boolean success) {
        applyOnlineConfig(success);
    }

    public static ADManager getAdSdk() {
        return ADManager.getInstance();
    }

    /**
     * Counts as enabled when the SDK reports a nonzero instance count for a null context.
     */
    public static boolean isAdEnabled() {
        return getAdType((String)null) != 0;
    }

    public static int getAdType(String context) {
        return ADManager.getInstanceCount(context);
    }

    /**
     * Ignores its argument and always releases the singleton.
     */
    public static void resetAdSdk(ADManager adManager) {
        getAdSdk().release();
    }

    private static String readLocalConfig(Context context) { // custom Ad setting
        return AssetReader.readText(context, "ad_local_config.json");
    }

    public static void initAdSdk() {
        hasPendingAdRequest = false;

        ADManager.setSendADEventListener(new SendADEventListener() {
            @Override
            public void sendEvent(@NonNull String event, Bundle bundle) {
                sendEventToAnalytics(event, bundle);
            }

            @Override
            public void setUserProperties(@NonNull String key, @NonNull String value) {
                sendUserProperty(key, value);
            }
        });
        if (isCustomAdSetting()) {
            if ("gp".equals("gp")) {
                throw new RuntimeException("Error AD Setting!");
            }

            String configFromLocal = readLocalConfig(App.getInstance().getApplicationContext());
            if (isAdEnabled()) {
                resetAdSdk(null);
            }
            applyOnlineConfig(ADManager.getInstance().initialize(App.getInstance().getApplicationContext(), configFromLocal).booleanValue());

            if (pendingListener != null) {
                pendingListener.onResult(true);
            }
            pendingListener = null;
            isConfigReady = true;
        } else {
            // onUnchanged only logs; it neither sets isConfigReady nor calls pendingListener.
            ADManager.getInstance().init(App.getInstance().getApplicationContext(), AdSdkConfig.createLocalConfig(), new ADManager.InitCallback() {
                @Override
                public void onResult(boolean success) {
                    // This runs on failure too: isConfigReady becomes true either way, and the
                    // waiting listener receives success.
                    onConfigLoaded(success);
                    if (pendingListener != null) {
                        pendingListener.onResult(success);
                    }
                    pendingListener = null;
                    isConfigReady = true;
                }

                @Override
                public void onUnchanged() {
                    AdLog.log("[adui] noConfigChange");
                }
            });
        }
    }

    /**
     * Once ready, the listener is called with true whatever the real load result was. Before that,
     * it replaces any listener already waiting.
     */
    public static void setConfigListener(ADManager.InitCallback listener) {
        if (isConfigReady) {
            if (listener != null) {
                listener.onResult(true);
            }
        } else {
            pendingListener = listener;
        }
    }

    /**
     * To apply the online config
     *
     * @param success Whether the online config request succeeded
     */

    private static void applyOnlineConfig(boolean success) {
        // The message logs whether the online config request succeeded or failed. The steps after
        // it run the same way in both cases.
        AdLog.log(success?"[adui] 在线配置请求成功":"[adui] 在线配置请求失败");
        // Set before the activity check, so setActivity can run the requests later when no
        // activity is available yet.
        hasPendingAdRequest = true;
        if (getAdSdk().getActivity() == null) {
            AdLog.log("[adui] wait for UI set activity!");
        } else {
            requestAllAdGroups();
        }
    }

    /**
     * Requests the banner, interstitial and reward groups. The AdConst reward id is requested too
     * only when it differs from "reward01", so the same group is never requested twice. If the
     * main-screen gate returns early, hasPendingAdRequest stays true and a later setActivity tries
     * again.
     */
    private static void requestAllAdGroups() {
        if (isMainScreenShowing()) {
            return;
        }

        AdLog.log("RequestAllADGroupSets begin");

        BaseAdListener.requestAdGroup("banner01");
        BaseAdListener.requestAdGroup("inter01");

        // Taken before the reward requests start, so OnAdLoad reports the elapsed milliseconds: a
        // start at 1000 and a load at 3500 report 2500. Both reward requests share this notify
        // object, so each load reports its own time. A failed load reports -1 instead.
        final long startTime = System.currentTimeMillis();
        IADGroupSetNotify requestNotify = new IADGroupSetNotify() {
            @Override
            public void OnAdClicked(String adGroupId) {}

            @Override
            public void OnAdClosed(String adGroupId) {}

            @Override
            public void OnAdGroupLoad(String adGroupId) {}

            @Override
            public void OnAdLeavingApplication(String adGroupId) {}

            @Override
            public void OnAdLoad(String adGroupId) {
                // Report first request time.
                PbnAnalyze.PerfTimings.reportRewardFirstRequest(System.currentTimeMillis() - startTime);
            }

            @Override
            public void OnAdLoadFailed() {
                // If loading failed, report -1
                PbnAnalyze.PerfTimings.reportRewardFirstRequest(-1L);
            }

            @Override
            public void OnAdShow(String adGroupId) {}

            @Override
            public void OnAdTryRefresh() {}
        };
        BaseAdListener.requestAdGroupWithNotify("reward01", requestNotify);
        if (!"reward01".equals(AdConst.rewardAdId)) {
            BaseAdListener.requestAdGroupWithNotify(AdConst.rewardAdId, requestNotify);
        }

        hasPendingAdRequest = false;
    }

    /**
     * Skipped entirely while the main-screen gate is on, so the SDK gets no activity and pending
     * requests stay pending.
     */
    public static void setActivity(ADManager adManager, Activity activity) {
        AdLog.log("setActivity");
        if (isMainScreenShowing()) {
            return;
        }
        getAdSdk().setActivity(activity);
        if (hasPendingAdRequest) {
            requestAllAdGroups();
        }
    }

    public static void initApplication(Application application,
                                       Context appContext) {
        SDKConfig.setAdEnabled(true);
        SDKConfig.setTestMode(true);
        ADManager.setApplicationContext(application, appContext);
        AdSdkConfig.initAdPlatforms(application, appContext);
    }

    /**
     * Forwards the activity state only when the SDK reports exactly one instance.
     */
    public static void showAdSdkAd(Activity activity, boolean show) {
        if (ADManager.getInstanceCount((String) null) == 1) {
            ADManager.getInstance().onActivityStateChanged(activity, show);
        }
    }

    /**
     * While this returns true, every group lookup in AdGroupHelper yields null, which turns every
     * ad operation into a no-op.
     */
    public static boolean isMainScreenShowing() {
        return MainFeatureGate.isAdsReady();
    }

    /**
     * Returns false on both paths.
     */
    public static boolean isCustomAdSetting() {
        if ("gp".equals("gp")) {
            return false;
        }
        return false;
    }

    /**
     * Help to send analytics
     *
     * @param event  event type
     * @param bundle bundle for sending
     */
    public static void sendEventToAnalytics(String event, Bundle bundle) {
        // Calls bundle.size() for the log line, so a null bundle throws before the event is sent.
        AdLog.log("[adui] helpSend ==> event: " + event + ", size: " + bundle.size());
        AnalyticsSdk.logBundleEvent(event, bundle);
    }

    /**
     * Help to send user property
     *
     * @param key   user property key
     * @param value user property value
     */
    public static void sendUserProperty(String key, String value) {
        AdLog.log("[adui] helpSend ==> UserProperty key: " + key + ", value: " + value);
        PbnAnalyze.logEvent(key, value);
    }
}
