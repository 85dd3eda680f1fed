/*
 * Configures and starts the MoPub SDK with optional mediated networks and reports the outcome
 * through a shared ADPlatformInitializer. loadMediationConfig reads per-network switches from JSON
 * and app ids from PlatformIdResolver into static fields, which initMoPub then reads, so it must
 * run first for any network to be added. initMoPub builds the SdkConfiguration and starts the SDK.
 * On completion it grants consent, marks rewarded video ready when started from an Activity, posts
 * success, and registers an impression listener that maps each impression's ad unit to a placement
 * and sends a revenue event. All state is static and shared across callers.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.mopub;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinSdk;
import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.SDKConfig;
import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformInitializer;
import com.minovex.adsdk.adsdk_lib.impl.ADGroupSet;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.PlatformIdResolver;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.MoPubRewardRegistry;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.AppLovinAdapterConfiguration;
import com.mopub.mobileads.FacebookAdapterConfiguration;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;
import com.mopub.mobileads.IronSourceAdapterConfiguration;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.UnityAdsAdapterConfiguration;
import com.mopub.mobileads.VungleAdapterConfiguration;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MoPubSdkManager {

    /**
     * A single initializer shared by every caller: beginInit gates initMoPub and postInitResult
     * delivers the result.
     */
    static ADPlatformInitializer platformManager = new ADPlatformInitializer();

    /**
     * Package-level entry that forwards the result to the initializer through notifyPlatform.
     */
    static void notifyInitialized(boolean ok) {
        notifyPlatform(ok);
    }

    public static ADPlatformInitializer getPlatformManager() {
        return platformManager;
    }

    /**
     * The switches default to false, so without loadMediationConfig no mediated network is added.
     */
    private static boolean admobEnabled;
    private static boolean facebookEnabled;
    private static boolean unityEnabled;
    private static boolean ironSourceEnabled;
    private static boolean appLovinEnabled;
    private static boolean vungleEnabled;

    private static String admobAppId;
    private static String appLovinSdkKey;
    private static String ironSourceAppKey;
    private static String vungleAppId;
    /**
     * Built in initMoPub and kept so initRewardedVideo can read its mediation settings; it is null
     * until then.
     */
    private static SdkConfiguration mopubConfig;

    /**
     * A missing key leaves its switch false, while the app ids are read from each platform's
     * "appID" config value whatever the switches say.
     */
    public static void loadMediationConfig(JSONObject json) {
        admobEnabled = JsonUtils.optBoolean(json, "mediationAdMob", false);
        facebookEnabled = JsonUtils.optBoolean(json, "mediationFacebook", false);
        unityEnabled = JsonUtils.optBoolean(json, "mediationUnity", false);
        ironSourceEnabled = JsonUtils.optBoolean(json, "mediationIronSource", false);
        appLovinEnabled = JsonUtils.optBoolean(json, "mediationAppLovin", false);
        vungleEnabled = JsonUtils.optBoolean(json, "mediationVungle", false);

        admobAppId = PlatformIdResolver.getConfigValue(ADPlatform.AdMob, "appID");
        appLovinSdkKey = PlatformIdResolver.getConfigValue(ADPlatform.AppLovin, "appID");
        ironSourceAppKey = PlatformIdResolver.getConfigValue(ADPlatform.IronSource, "appID");
        vungleAppId = PlatformIdResolver.getConfigValue(ADPlatform.Vungle, "appID");
    }

    public static void initMoPub(Context context, String adUnitId) {
        // When beginInit reports false, the method returns before building or starting anything.
        if (!platformManager.beginInit()) {
            return;
        }
        // OK MoPub start init
        final MoPubLog.LogLevel logLevel = SDKConfig.adEnabled ? MoPubLog.LogLevel.NONE : MoPubLog.LogLevel.DEBUG;
        // The builder is keyed by the given ad unit id; the log level chosen above is NONE when
        // SDKConfig.adEnabled is true and DEBUG otherwise.
        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(adUnitId).withLogLevel(logLevel);
        // A network is added only when its switch is on and its adapter class loads. AdMob,
        // AppLovin, IronSource and Vungle also get a map carrying their app id or key under a
        // fixed key name.
        if (admobEnabled && hasAdMobAdapter()) {
            HashMap<String, String> config = new HashMap<>();
            config.put("appId", admobAppId);
            builder.withAdditionalNetwork(GooglePlayServicesAdapterConfiguration.class.getName())
                    .withMediatedNetworkConfiguration(GooglePlayServicesAdapterConfiguration.class.getName(), config);
        }
        if (facebookEnabled && hasFacebookAdapter()) {
            builder.withAdditionalNetwork(FacebookAdapterConfiguration.class.getName());
        }
        if (unityEnabled && hasUnityAdapter()) {
            builder.withAdditionalNetwork(UnityAdsAdapterConfiguration.class.getName());
        }
        if (appLovinEnabled && hasAppLovinAdapter()) {
            HashMap<String, String> config = new HashMap<>();
            config.put("sdk_key", appLovinSdkKey);
            // Obtains the AppLovin SDK instance with the manager's context before the adapter is
            // registered; the returned instance is not kept.
            AppLovinSdk.getInstance(ADManager.getContext());
            builder.withAdditionalNetwork(AppLovinAdapterConfiguration.class.getName())
                    .withMediatedNetworkConfiguration(AppLovinAdapterConfiguration.class.getName(), config);
        }
        if (ironSourceEnabled && hasIronSourceAdapter()) {
            HashMap<String, String> config = new HashMap<>();
            config.put("applicationKey", ironSourceAppKey);
            builder.withAdditionalNetwork(IronSourceAdapterConfiguration.class.getName())
                    .withMediatedNetworkConfiguration(IronSourceAdapterConfiguration.class.getName(), config);
        }
        if (vungleEnabled && hasVungleAdapter()) {
            HashMap<String, String> config = new HashMap<>();
            config.put("appId", vungleAppId);
            builder.withAdditionalNetwork(VungleAdapterConfiguration.class.getName())
                    .withMediatedNetworkConfiguration(VungleAdapterConfiguration.class.getName(), config);
        }

        mopubConfig = builder.build();
        // Captured before the asynchronous callback, which uses it to decide whether to set up
        // rewarded video.
        final boolean isActivity = context instanceof Activity;
        MoPub.initializeSdk(context, mopubConfig, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // Consent is granted whenever the personal info manager exists.
                PersonalInfoManager manager = MoPub.getPersonalInformationManager();
                if (manager != null) {
                    manager.grantConsent();
                }
                AdLog.log("MoPub sdk onInitializationFinished");
                // Only an Activity context initializes the reward registry and sets
                // rewardedVideoReady; otherwise the flag keeps its current value.
                if (isActivity) {
                    MoPubRewardRegistry.initialize();
                    rewardedVideoReady = true;
                }
                notifyInitialized(true);

                // Registered after the init result is posted, once for each completed
                // initialization.
                ImpressionsEmitter.addListener(new ImpressionListener() {
                    @Override
                    public void onImpression(@NonNull String adUnitId, @Nullable ImpressionData impressionData) {
                        // Unsampled sessions send no impression events.
                        if (!ADManager.isSampled()) {
                            return;
                        }
                        final List<String> placements = new ArrayList<>();
                        // The placement list starts empty, and the loop walks whatever ids this
                        // call leaves in it.
                        ADManager.getInstance().preload(placements);
                        String matchedPlacementId = null;
                        // Searches each placement's MoPub task ids for the impression's ad unit.
                        // For example, if unit "u1" is among the ids of placement "p2", p2 is
                        // used. A match whose placement id is empty does not stop the outer
                        // search.
                        for (String pid : placements) {
                            final ADGroupSet groupSet = (ADGroupSet) ADManager.getInstance().getGroupSet(pid);
                            final ArrayList<String> moPubIds = new ArrayList<>();
                            groupSet.collectTaskIds(ADPlatform.MoPub, moPubIds);
                            for (String id : moPubIds) {
                                if (id.equals(adUnitId)) {
                                    matchedPlacementId = groupSet.getPlacementId();
                                    break;
                                }
                            }
                            if (!TextUtils.isEmpty(matchedPlacementId)) {
                                break;
                            }
                        }
                        // No event is sent without a matched placement or impression data.
                        if (matchedPlacementId == null || impressionData == null) {
                            return;
                        }
                        // The text is plain decimal, independent of locale, with full precision.
                        // For example, 1234.5678 gives "1234.5678" and 0.0005 gives "0.0005".
                        String impressionValue = BigDecimal.valueOf(impressionData.getPublisherRevenue()).toPlainString();
                        Bundle params = new Bundle();
                        params.putString("placement", matchedPlacementId);
                        params.putString("platform", "mopub");
                        params.putString("publisher_revenue", impressionValue);
                        params.putString("network_name", impressionData.getNetworkName());
                        params.putString("network_placement_id", impressionData.getNetworkPlacementId());
                        params.putString("adgroup_id", impressionData.getAdGroupId());
                        params.putString("adgroup_name", impressionData.getAdGroupName());
                        // The concatenation turns the ad group priority into text for the Bundle.
                        params.putString("adgroup_priority", impressionData.getAdGroupPriority() + "");
                        params.putString("precision", impressionData.getPrecision());
                        params.putString("country", impressionData.getCountry());
                        params.putString("currency", impressionData.getCurrency());

                        // Every value goes in as a string under a fixed key, and platform is
                        // always "mopub".
                        ADManager.sendEvent("adsdk_mopub_show", params);
                    }
                });
            }
        });
    }

    // Each adapter check fails when the adapter class is missing from the build.
    private static boolean hasAdMobAdapter() {
        // The class literal is resolved here, so a missing adapter throws an Error such as
        // NoClassDefFoundError, which is why Throwable rather than Exception is caught.
        try {
            AdLog.log(GooglePlayServicesAdapterConfiguration.class.getName());
            return true;

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same pattern as the AdMob check; the class name is logged when the class is present.
     */
    private static boolean hasFacebookAdapter() {
        try {
            AdLog.log(FacebookAdapterConfiguration.class.getName());
            return true;

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean hasUnityAdapter() {
        try {
            AdLog.log(UnityAdsAdapterConfiguration.class.getName());
            return true;

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean hasAppLovinAdapter() {
        try {
            AdLog.log(AppLovinAdapterConfiguration.class.getName());
            return true;

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean hasIronSourceAdapter() {
        try {
            AdLog.log(IronSourceAdapterConfiguration.class.getName());
            return true;

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean hasVungleAdapter() {
        try {
            AdLog.log(VungleAdapterConfiguration.class.getName());
            return true;

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Public and static; it is set true only by the init callback of a run started from an
     * Activity.
     */
    public static boolean rewardedVideoReady;

    /**
     * must call after mopub init success
     */
    public static void initRewardedVideo(Activity activity) {
        // Returns early once the flag is set, so MoPubRewardedVideoManager.init runs only while it
        // is false.
        if (rewardedVideoReady) {
            return;
        }
        // Reads the mediation settings of the config stored by initMoPub, which is assigned before
        // the SDK starts.
        MoPubRewardedVideoManager.init(activity, mopubConfig.getMediationSettings());
    }

    private static void notifyPlatform(boolean result) {
        platformManager.postInitResult(result);
    }
}
