/*
 * Provides static access to the ad SDK's group sets by group id. Every method gets its group
 * through getAdGroupSet, which returns null while isMainScreenShowing is true. While that holds,
 * or when the SDK has no group for the id, every method does nothing and returns false or "".
 * Requests restart only after the previous request has finished, so requests for one group never
 * overlap.
 */
package com.minovex.business.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.EncodedStrings;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSetNotify;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class AdGroupHelper {
    /**
     * Callers treat null as "not available": either the main-screen gate is on or the SDK has no
     * group for this id.
     */
    public static IADGroupSet getAdGroupSet(String adGroupId) {
        if (AdManager.isMainScreenShowing()) {
            return null;
        }

        return AdManager.getAdSdk().getGroupSet(adGroupId);
    }

    public static boolean canShowAd(String adGroupId) {
        return canShowAdAndRequest(adGroupId, false);
    }

    /**
     * Starts a new request only when nothing is ready, the caller asked for one and the previous
     * request has finished. The result still reports only the current ability to show.
     */
    public static boolean canShowAdAndRequest(String adGroupId, boolean request) {
        IADGroupSet adGroup = getAdGroupSet(adGroupId);
        if (adGroup == null) {
            return false;
        }
        boolean canShow = adGroup.IsCanShowAD();
        if (!canShow && request && adGroup.IsRequestFinish()) {
            adGroup.StartRequest();
        }
        return canShow;
    }

    /**
     * Reads listener.adId, so a null listener throws before any lookup is made.
     */
    public static void setNotifyListener(BaseAdListener listener) {
        IADGroupSet adGroup = getAdGroupSet(listener.adId);
        if (adGroup == null) {
            return;
        }
        adGroup.SetNotify(listener);
    }

    public static void clearNotify(String adGroupId) {
        IADGroupSet adGroup = getAdGroupSet(adGroupId);
        if (adGroup == null) {
            return;
        }
        adGroup.SetNotify(null);
    }

    public static void requestAdGroup(String adGroupId) {
        IADGroupSet adGroup = getAdGroupSet(adGroupId);

        if (adGroup == null) {
            return;
        }
        adGroup.StartRequest();
    }

    public static void requestWithNotify(String adGroupId, IADGroupSetNotify notify) {
        IADGroupSet adGroup = getAdGroupSet(adGroupId);
        if (adGroup == null) {
            return;
        }

        if (notify != null) {
            adGroup.SetNotify(notify);
        }

        adGroup.StartRequest();
    }

    /**
     * A banner with a container is shown inside that ViewGroup; every other case is shown on the
     * activity. It returns true only when the group reported it could show.
     */
    public static boolean showAdGroup(Activity activity, String adGroupId, ViewGroup superView, boolean isBanner) {
        IADGroupSet adGroup = getAdGroupSet(adGroupId);

        if (adGroup == null) {
            return false;
        }

        if (adGroup.IsCanShowAD()) {
            if (isBanner && superView != null) {
                adGroup.ShowAD(superView);
            } else {
                adGroup.ShowAD(activity);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Attaches the listener before trying to show, so the show callbacks reach it. When an ad is
     * ready, the group is looked up again inside showAdGroup, and the ad is treated as a banner
     * when the listener's type equals the Banner ordinal. Otherwise the listener's show-failed
     * path runs first, and then a new request is started if checkRequest is set and the previous
     * request has finished.
     */
    public static boolean showAdForListener(Activity activity, BaseAdListener listener, ViewGroup superView, boolean checkRequest) {
        IADGroupSet adGroup = getAdGroupSet(listener.adId);
        if (adGroup == null) {
            AdLog.log("[adui] 未配置广告位: " + listener.adId);
            return false;
        }

        adGroup.SetNotify(listener);

        // Lets the user close the ad only when encodedText4 equals the literal checked here.
        if (EncodedStrings.encodedText4.equals("vivo")) {
            adGroup.SetAllowUserCloseAD(true);
        }
        if (adGroup.IsCanShowAD()) {
            showAdGroup(activity, listener.adId, superView, listener.getAdType() == ADType.Banner.ordinal());
            return true;
        }

        if (listener != null) {
            listener.notifyShowFailed();
        }
        if (checkRequest && adGroup.IsRequestFinish()) {
            adGroup.StartRequest();
        }

        return false;
    }

    public static boolean isShowing(String adGroupId) {
        IADGroupSet adGroup = getAdGroupSet(adGroupId);
        if (adGroup == null) {
            return false;
        }

        return adGroup.IsShowing();
    }

    public static void closeAd(String adGroupId) {
        IADGroupSet adGroup = getAdGroupSet(adGroupId);

        if (adGroup == null) {
            return;
        }
        AdLog.log("[adui] CloseAD: " + adGroupId);

        adGroup.SetNotify(null);
        adGroup.CloseAD();
    }

    /**
     * Returns "" when either the group or the task id is not found; otherwise it converts the
     * task's platform value through ADConfigUtils.
     */
    public static String getPlatformName(String adGroupId, String taskId) {
        IADGroupSet adGroup = getAdGroupSet(adGroupId);
        if (adGroup == null) {
            return "";
        }
        IADTask adTask = adGroup.GetADTaskByTaskID(taskId);
        if (adTask == null) {
            return "";
        }

        return ADConfigUtils.GetADPlatformString(adTask.GetADPlatform());
    }
}
