/*
 * Holds the one ADPlatformInitializer that tracks Vungle SDK startup for every VungleAd.
 * initialize calls Vungle.init only when beginInit allows it. The SDK's success or error callback
 * goes through onInitResult to postInitResult. VungleAd reads the state from this same object with
 * getInitState and registers with addInitListener.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.vungle;

import android.content.Context;
import android.util.Log;

import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformInitializer;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;

public class VungleInitManager {
    /**
     * Static, so the whole process shares one init state.
     */
    static ADPlatformInitializer platform = new ADPlatformInitializer();

    static void onInitResult(boolean success) {
        notifyInitResult(success);
    }

    public static ADPlatformInitializer getPlatform() {
        return platform;
    }

    public static void initialize(Context context, String appKey) {
        // When beginInit returns false, the call returns without touching the SDK.
        if(!platform.beginInit()) {
            return;
        }
        Vungle.init(appKey, context, new InitCallback() {
            @Override
            public void onSuccess() {
                Log.e("VungleInitManager", "onSuccess");
                onInitResult(true);
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                onInitResult(false);
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {

            }
        });
    }

    private static void notifyInitResult(boolean success) {
        platform.postInitResult(success);
    }
}
