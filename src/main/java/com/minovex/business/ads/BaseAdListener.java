/*
 * Base class for one ad placement that receives the SDK's group-set notifications. Each
 * notification first sends the matching event through the optional AdEventLogger and then calls
 * the matching optional callback field. Subclasses decide how to show the ad, and the static
 * helpers pass straight through to AdGroupHelper. The logger exists only after getLogger has been
 * called; until then, events produce only the callbacks.
 */
package com.minovex.business.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSetNotify;

public abstract class BaseAdListener implements IADGroupSetNotify {
    /**
     * This id is used for every group lookup, and it also fills the logger's "%p" placeholder.
     */
    public String adId = "";
    /**
     * Passed to the logger as its mode, so a value of 1 means no events reach AnalyticsSdk.
     */
    private int adType = 0;
    protected AdEventLogger logger = null;

    public Callback2<String> onClickCallback = null;
    public Callback2<String> onClosedCallback = null;
    public Callback2<String> onLeaveAppCallback = null;
    public Callback2<String> onLoadCallback = null;
    public Callback2<String> onGroupLoadCallback = null;
    /**
     * Callbacks typed with AdEmptyPayload always receive null from this class.
     */
    public Callback2<AdEmptyPayload> onLoadFailedCallback = null;
    public Callback2<String> onShowCallback = null;
    public Callback2<AdEmptyPayload> onShowFailedCallback = null;

    protected BaseAdListener(String adId) {
        this.adId = adId;
    }

    protected void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdType() {
        return this.adType;
    }

    public boolean isAdShowing() {
       return isAdGroupShowing(this.adId);
    }

    public boolean showAd(Activity activity) {
        return showAdInGroup(activity, null);
    }

    public abstract boolean showAdInGroup(Activity activity, ViewGroup viewGroup);

    /**
     * Created once. Later calls return the same logger and ignore the new pageName. The arguments
     * go in as (pageName slot, mode, default category). So with adId "inter01" and pageName
     * "home", addEvent(type, "%p_show", "") sends category "home" and action "inter01_show".
     */
    public AdEventLogger getLogger(String pageName) {
        if (logger == null) {
            logger = new AdEventLogger(adId, adType, pageName);
        }
        return logger;
    }

    /**
     * Does nothing until getLogger has created the logger.
     */
    public void logEvent(ADLogEventType eventType, String param) {
        if (logger != null) {
            logger.sendEvents(eventType, param);
        }
    }

    @Override
    public void OnAdClicked(String adGroupId) {
        this.logEvent(ADLogEventType.OnAdClicked, adGroupId);
        if (onClickCallback != null) {
            onClickCallback.action(adGroupId);
        }
    }

    @Override
    public void OnAdClosed(String adGroupId) {
        AdLog.log("[adui] OnAdClosed: " + adGroupId);
        this.logEvent(ADLogEventType.OnAdClosed, adGroupId);
        if (onClosedCallback != null) {
            onClosedCallback.action(adGroupId);
        }
    }

    @Override
    public void OnAdLeavingApplication(String adGroupId) {
        this.logEvent(ADLogEventType.OnAdLeavingApplication, adGroupId);
        if (onLeaveAppCallback != null) {
            onLeaveAppCallback.action(adGroupId);
        }
    }

    @Override
    public void OnAdLoad(String adGroupId) {
        this.logEvent(ADLogEventType.OnAdLoad, adGroupId);
        if (onLoadCallback != null) {
            onLoadCallback.action(adGroupId);
        }
    }

    @Override
    public void OnAdGroupLoad(String adGroupId) {
        this.logEvent(ADLogEventType.OnAdGroupLoad, adGroupId);
        if (onGroupLoadCallback != null) {
            onGroupLoadCallback.action(adGroupId);
        }
    }

    /**
     * The SDK gives no group id here, so the event detail is "" and the callback receives null.
     */
    @Override
    public void OnAdLoadFailed() {
        this.logEvent(ADLogEventType.OnAdLoadFailed, "");
        if (onLoadFailedCallback != null) {
            onLoadFailedCallback.action(null);
        }
    }

    @Override
    public void OnAdShow(String adGroupId) {
        this.logEvent(ADLogEventType.OnAdShow, adGroupId);
        if (onShowCallback != null) {
            onShowCallback.action(adGroupId);
        }
    }

    public void notifyShowFailed() {
        this.logEvent(ADLogEventType.OnAdShowFailed, "");
        if (onShowFailedCallback != null) {
            onShowFailedCallback.action(null);
        }
    }

    /**
     * Only logs the event; no callback field exists for refreshes.
     */
    @Override
    public void OnAdTryRefresh() {
        this.logEvent(ADLogEventType.OnAdTryRefresh, "");
    }

    /**
     * Logs the Start event before trying, so it comes before any show or failure event;
     * AdGroupHelper then registers this object as the notify.
     */
    public boolean tryShowAd(Activity activity, ViewGroup superView, boolean checkRequest) {
        AdLog.log("[adui] TryToShowAD type = " + AdConst.getTypeName(adType) + ", id = " + adId);
        logEvent(ADLogEventType.Start, "");
        return AdGroupHelper.showAdForListener(activity, this, superView, checkRequest);
    }

    /**
     * Can register this object, then requests only when nothing is ready and the previous request
     * has finished, so a preload never interrupts a request in progress.
     */
    public void prepareAdGroup(boolean register) {
        IADGroupSet adGroup = AdGroupHelper.getAdGroupSet(adId);
        if (adGroup == null) {
            return;
        }
        if (register) {
            adGroup.SetNotify(this);
        }
        if (!adGroup.IsCanShowAD()) {
            if (adGroup.IsRequestFinish()) {
                adGroup.StartRequest();
            }
        }
    }


    public boolean canShowAd() {
        return AdGroupHelper.canShowAd(adId);
    }

    public void registerListener() {
        AdGroupHelper.setNotifyListener(this);
    }

    public void unregisterListener() {
        AdGroupHelper.clearNotify(adId);
    }

    public static void requestAdGroup(String adGroupId) {
        AdGroupHelper.requestAdGroup(adGroupId);
    }

    public static void requestAdGroupWithNotify(String adGroupId, IADGroupSetNotify notify) {
        AdGroupHelper.requestWithNotify(adGroupId, notify);
    }

    public static boolean isAdGroupShowing(String adGroupId) {
        return AdGroupHelper.isShowing(adGroupId);
    }

    public static String getAdPlatform(String groupId, String taskId) {
        return AdGroupHelper.getPlatformName(groupId, taskId);
    }
    public static boolean hasAdGroup(String adId) {
        return AdGroupHelper.getAdGroupSet(adId) != null;
    }



    public interface TwoArgCallback<T1, T2> {
        void action(T1 p1, T2 p2);
    }

    public interface Callback2<T> {
        void action(T p1);
    }

    /**
     * 空的参数作为回调
     */
    public class AdEmptyPayload {
    }

}
