/*
 * Creates AdMob rewarded instances for one placement, with the inherited instanceCount set to 1.
 * Each new instance gets a test device id from the AdMob platform config when ads are disabled. It
 * also gets the request manager's current Activity, or an ApplicationInitializer built from the
 * application context when that activity is missing or destroyed.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.SDKConfig;
import com.minovex.adsdk.adsdk_lib.adplatform.ApplicationInitializer;
import com.minovex.adsdk.adsdk_lib.impl.AdContext;
import com.minovex.adsdk.adsdk_lib.impl.AdManagerImpl;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdInstance;
import com.minovex.adsdk.adsdk_lib.impl.adtask.MultiInstanceAdTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

public class AdMobRewardTask extends MultiInstanceAdTask {

    public AdMobRewardTask(AdContext adContext, ADPlatform platform, String id) {
        super(adContext, platform, id);
        // Sets the inherited instanceCount to 1 for this platform.
        instanceCount = 1;
    }

    @Override
    protected AdInstance newInstance() {
        String testDeviceId = "";
        AdManagerImpl adManager = getAdContext().getOwner().getRequestManager();
        if(!SDKConfig.isAdEnabled()) {
            // Only looked up when ads are disabled; otherwise the id stays empty and AdMobRewardAd
            // adds no test device.
            testDeviceId = adManager.getPlatformConfig(ADPlatform.AdMob, true).getTestDeviceId();
        }
        Activity activity = adManager.getCurrentActivity();
        // without a live activity, use a stand-in activity bound to the application context
        if(activity == null || activity.isDestroyed())
        {
            Context context = ADManager.getContext();
            ApplicationInitializer initializer = new ApplicationInitializer();

            Application application = (Application) context.getApplicationContext();
            initializer.setApplicationContext(application, context);

            activity = initializer;
        }
        return new AdMobRewardAd(activity, placementId, testDeviceId);
    }

    @Override
    protected void releaseInstances() {
        super.releaseInstances();
    }

    @Override
    public void onGroupStatusChanged(IADGroup.ADGroup_Status status) {
        super.onGroupStatusChanged(status);
    }

}
