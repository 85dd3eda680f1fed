/*
 * Creates a new PlatformRewardAd, backed by AppLovin, for this task's placement each time the
 * multi-instance base asks for an instance.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.impl.AdContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdInstance;
import com.minovex.adsdk.adsdk_lib.impl.adtask.MultiInstanceAdTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class PlatformRewardTask extends MultiInstanceAdTask{

    public PlatformRewardTask(AdContext adContext, ADPlatform platform, String id) {
        super(adContext, platform, id);
    }

    @Override
    protected AdInstance newInstance() {
        return new PlatformRewardAd(placementId);
    }


}
