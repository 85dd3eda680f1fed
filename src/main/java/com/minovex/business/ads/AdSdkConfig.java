/*
 * Supplies the ad SDK's config loader and starts AppLovin. createLocalConfig builds an
 * AdConfigLoader on ADManager.getContext() from the asset name, a remote service that always
 * answers with a fixed no-data reply, and a listener that forwards config events to AdManager's
 * analytics.
 */
package com.minovex.business.ads;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.adplatform.applovin.AppLovinSdkManager;
import com.minovex.adsdk.config.AdConfigLoader;
import com.minovex.adsdk.config.ConfigEventListener;
import com.minovex.adsdk.remote.ConfigRemoteService;

import io.reactivex.Observable;

/**
 * The app's ad setup: the config loader (the bundled asset ad_config.json; no config server, so a
 * remote request always answers "no update") and the ad networks started with the application.
 */
public class AdSdkConfig {
    public static final String CONFIG_ASSET = "ad_config.json";

    /** A remote service that never has a newer config. */
    static final ConfigRemoteService NO_REMOTE_CONFIG = new ConfigRemoteService() {
        @Override
        public Observable<String> requestConfig(String configVersion, String configName, ConfigEventListener eventListener) {
            // Observable.just emits this one fixed reply and completes, whatever version or name
            // is asked for. The reply has status code 0 and null data.
            return Observable.just("{\"status\":{\"code\":0,\"message\":\"\"},\"data\":null}");
        }
    };

    public static AdConfigLoader createLocalConfig() {
        return new AdConfigLoader.AdConfigLoaderBuilder(ADManager.getContext())
                .setConfigName(CONFIG_ASSET)
                .setRemoteService(NO_REMOTE_CONFIG)
                .setEventListener(new ConfigEventListener() {
                    @Override
                    public void sendEvent(String eventName, Bundle bundle) {
                        // Config events are passed to the app's analytics under the name the
                        // loader gave them.
                        AdManager.sendEventToAnalytics(eventName, bundle);
                    }
                })
                .build();
    }

    /**
     * Starts the networks that need the application at launch.
     */
    public static void initAdPlatforms(Application application, Context appContext) {
        // AppLovin is started with the application context at launch.
        AppLovinSdkManager.initSdk(appContext);
    }

    /**
     * The app's own ad test switch: when set, the app's placements are off (see
     * AdManager.isMainScreenShowing): nothing is requested or shown. Off in the shipped app. Not
     * the ad SDK's test mode (SDKConfig.isTestMode, test ads), which initApplication turns on.
     */
    static boolean testMode = false;

    public static boolean isTestMode() {
        return testMode;
    }
}
