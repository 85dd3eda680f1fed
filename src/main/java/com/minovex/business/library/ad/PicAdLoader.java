/*
 * A process-wide singleton that runs one rewarded-ad unlock at a time. loadAd first checks for a
 * running request, then asks RewardAd to show the video, and stores the picture id as pending only
 * once it shows. The ad side later calls onRewardReady or onDialogBack, which end the request and
 * report how it ended. Every outcome goes through deliver to the one registered listener, so the
 * listener must be set before loadAd.
 */
package com.minovex.business.library.ad;

import android.app.Activity;

import com.minovex.business.ads.AdConst;
import com.minovex.business.ads.AdManager;
import com.minovex.business.ads.RewardAd;
import com.minovex.business.library.reward.RewardReadyCallback;

import java.lang.ref.WeakReference;

/**
 * The rewarded ad that unlocks a locked library picture. loadAd starts one request for a picture
 * and its outcome reaches the result listener as a code: 1 reward earned, 3 load the ad and show
 * it, 4 closed without reward, 5 a request is still running, 6 no ad is ready (open the
 * picture anyway).
 */
public class PicAdLoader implements RewardReadyCallback {
    public static final int RESULT_REWARDED = 1;
    public static final int RESULT_LOAD_AND_SHOW = 3;
    public static final int RESULT_CLOSED = 4;
    public static final int RESULT_BUSY = 5;
    public static final int RESULT_NO_AD = 6;

    private static final PicAdLoader INSTANCE = new PicAdLoader();

    private WeakReference<Activity> activityRef;
    private ResultListener resultListener;
    /**
     * Non-null exactly while a shown ad waits for its reward or close; loadAd uses it as its busy
     * flag.
     */
    private String pendingImgId;

    public interface ResultListener {
        void onResult(Integer result);
    }

    public static PicAdLoader getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    public void loadAd(String imgId, Activity activity) {
        // Example: picture "a" is waiting on its ad and "b" is tapped; "b" gets 5 and "a" keeps
        // its request.
        if (pendingImgId != null) {
            deliver(RESULT_BUSY);
            return;
        }
        activityRef = new WeakReference<>(activity);
        // Without a ready video no ad can show now: the picture opens at once and a load starts
        // for the next time, as for the interstitial.
        if (!AdManager.isAdEnabled() || !new RewardAd(AdConst.rewardAdId).showIfNotLimited(true)) {
            deliver(RESULT_NO_AD);
            return;
        }
        // Set only after the ad has shown, so a failed show leaves no request running and the next
        // tap may try again.
        pendingImgId = imgId;
        deliver(RESULT_LOAD_AND_SHOW);
    }

    @Override
    public void onRewardReady() {
        // Clearing before delivering lets the listener call loadAd from inside onResult without
        // getting 5.
        pendingImgId = null;
        deliver(RESULT_REWARDED);
    }

    @Override
    public void onDialogBack() {
        pendingImgId = null;
        deliver(RESULT_CLOSED);
    }

    /**
     * The listener is dropped too, so a callback that still arrives afterwards resets state but
     * reports nothing.
     */
    public void destroy() {
        pendingImgId = null;
        resultListener = null;
        activityRef = null;
    }

    /**
     * With no listener the code is discarded; state changes made before the call still stand.
     */
    private void deliver(int result) {
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }
}
