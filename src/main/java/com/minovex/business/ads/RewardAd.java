/*
 * Wraps a rewarded-video placement. showAd clears the reward flag and plays through tryShowAd, and
 * the SDK calls OnRewarded while the video runs. OnAdClosed then reports the flag to closeCallback
 * before the base class's close handling runs. The reward state is a single field per instance, so
 * a second show started before the close resets it.
 */
package com.minovex.business.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADRewardNotify;

/**
 * A rewarded video placement. Besides the callbacks of BaseAdListener it tells closeCallback, when
 * the video closes, whether the user earned the reward.
 */
public class RewardAd extends BaseAdListener implements IADRewardNotify {
    /**
     * Called on close with the ad unit id and true when the reward was earned; may be null.
     */
    public TwoArgCallback<String, Boolean> closeCallback = null;
    /** Set by OnRewarded, read and cleared on close. */
    private boolean rewarded = false;

    public RewardAd(String adId) {
        super(adId);
        setAdType(ADType.Reward.ordinal());
    }

    /**
     * Event name of an ad unit's event: the placement id and the unit's network, e.g.
     * "reward01_applovin"; the placement id alone when the network is unknown.
     */
    public static String buildEventName(String adId, String adUnitId) {
        String platform = getAdPlatform(adId, adUnitId);
        // getAdPlatform must return a non-null string here, since isEmpty is called on its result.
        return platform.isEmpty() ? adId : adId + "_" + platform;
    }

    /**
     * Unhooks the placement's listener, so a screen that is going away is told nothing more.
     */
    public static void destroy(String adId) {
        AdGroupHelper.clearNotify(adId);
    }

    /**
     * Takes the placement's events and plays its ready video; true when it did. Without a ready
     * video, onShowFailedCallback runs and a load starts.
     */
    @Override
    public boolean showAd(Activity activity) {
        // Cleared before showing, so a reward from an earlier video that never reached OnAdClosed
        // cannot count for this one.
        rewarded = false;
        return tryShowAd(activity, null, true);
    }

    @Override
    public boolean showAdInGroup(Activity activity, ViewGroup viewGroup) {
        // The false argument goes straight to AdGroupHelper.showAdGroup; the reward flag is not
        // reset on this path.
        return AdGroupHelper.showAdGroup(activity, adId, viewGroup, false);
    }

    public boolean isReady() {
        return canShowAd();
    }

    /**
     * Starts a load unless a video is ready or a load is running; register also makes this the
     * placement's listener.
     */
    public void requestLoad(boolean register) {
        prepareAdGroup(register);
    }

    /**
     * True when a video is ready. With request set, a load starts when none is ready and none is
     * running.
     */
    public boolean showIfNotLimited(boolean request) {
        return AdGroupHelper.canShowAdAndRequest(adId, request);
    }

    @Override
    public void OnRewarded(String adUnitId, Object item, String action) {
        rewarded = true;
    }

    @Override
    public void OnAdClosed(String adGroupId) {
        // Read and cleared before the callback runs, so a callback that starts another show sees a
        // clean flag, and a repeated close reports false.
        boolean earned = rewarded;
        rewarded = false;
        if (closeCallback != null) {
            closeCallback.action(adGroupId, earned);
        }
        // The base close handling runs after closeCallback, so the reward result is always
        // delivered first.
        super.OnAdClosed(adGroupId);
    }
}
