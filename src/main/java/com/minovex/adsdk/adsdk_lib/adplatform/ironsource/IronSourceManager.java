/*
 * Initializes the IronSource SDK once for demand-only interstitials and rewarded videos. It
 * records the outcome in a shared ADPlatformInitializer that callers read through getPlatform. The
 * registry's forwarders are installed before either initISDemandOnly call.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformInitializer;
import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformSDKInitState;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;

public class IronSourceManager {
    static ADPlatformInitializer platform = new ADPlatformInitializer();

    public static ADPlatformInitializer getPlatform() {
        return platform;
    }

    public static boolean init(Activity activity, String appKey) {
        // A null activity marks the platform as failed without attempting initialization.
        if (activity==null)
        {
            platform.setInitState(ADPlatformSDKInitState.Failure);
            return false;
        }

        // When beginInit returns false, this call returns false and leaves the SDK untouched.
        if (!platform.beginInit())
        {
            return false;
        }

        IronSourceRegistry.init();

        AdLog.log("[ironsource] initISDemandOnly for INTERSTITIAL");
        IronSource.initISDemandOnly(activity, appKey, IronSource.AD_UNIT.INTERSTITIAL);

        AdLog.log("[ironsource] initISDemandOnly for REWARDED_VIDEO");
        IronSource.initISDemandOnly(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);

        // Success is recorded as soon as both init calls have been issued. Consent is set after
        // that.
        platform.setInitState(ADPlatformSDKInitState.Success);
        IronSource.setConsent(true);
        return true;
    }
}
