/*
 * Runs rewarded ads through VungleRewardAd instances and overrides GetState to read the state of
 * the current instance. When that instance has reached S_OK while the task last recorded
 * Requesting, the task adopts the new state and tells its listener.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.impl.AdContext;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdInstance;
import com.minovex.adsdk.adsdk_lib.impl.adtask.MultiInstanceAdTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public class UnityRewardTask extends MultiInstanceAdTask{

    public UnityRewardTask(AdContext adContext, ADPlatform platform, String id) {
        super(adContext, platform, id);
    }

    @Override
    protected AdInstance newInstance() {
        return new VungleRewardAd(placementId);
    }

    @Override
    public IADTask.ADTask_State GetState() {

        // The cast holds because newInstance creates only VungleRewardAd; with no current instance
        // the task reports E_FAIL.
        VungleRewardAd current = (VungleRewardAd) getCurrentInstance();
        if(current == null) {
            return IADTask.ADTask_State.E_FAIL;
        }

        IADTask.ADTask_State queryState = current.getState();
        if(IADTask.ADTask_State.S_OK == queryState && getLastState() == IADTask.ADTask_State.Requesting) {
            onStateChanged(queryState);
            taskListener.onTaskStateChanged(this, false);
        }

        AdLog.log(current.getClassName() + "状态：" + stateToString(queryState));
        return queryState;
    }
}
