/*
 * Wraps one AdColony zone as an ad task. onPrepare rebuilds the ad options, and markRequesting
 * asks AdColony for an interstitial with them. The listener stores the filled ad and forwards
 * load, open, click, leave and close events to the AdInstance notifications. Load results count
 * only while the task is still Requesting. markShownInActivity shows the stored ad only if it
 * exists and has not expired, and destroy drops it.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.adcolony;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdInstance;
import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * Interstitial instance of one AdColony zone. Before each request prepare() sets up the ad
 * options (initAdOptions); subclasses add a reward listener there.
 */
public class AdColonyInterstitialAd extends AdInstance {
    /**
     * Zone id sent with every requestInterstitial call; fixed for the life of the instance.
     */
    protected final String zoneId;
    /**
     * Options sent with the next request. It is null until initAdOptions first runs, which happens
     * on each onPrepare.
     */
    protected AdColonyAdOptions adOptions;
    /**
     * Filled ad of the latest request; cleared at the start of every request and on destroy.
     */
    private AdColonyInterstitial interstitial;

    public AdColonyInterstitialAd(String zoneId) {
        this.zoneId = zoneId;
    }

    protected void initAdOptions() {
        adOptions = new AdColonyAdOptions();
    }

    protected void prepare() {
        initAdOptions();
    }

    protected void setupRewardListener() {
    }

    @Override
    public boolean needsPrepare() {
        return true;
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // The base prepare step runs first, then adOptions is replaced by a new object, so each
        // request starts from fresh options that subclasses can extend in initAdOptions.
        prepare();
    }

    public boolean isAdReady() {
        // An expired ad counts as not ready, so show is skipped for it.
        return interstitial != null && !interstitial.isExpired();
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        // Clearing first keeps isAdReady false until this request is filled, so an ad from an
        // earlier request cannot be shown meanwhile.
        interstitial = null;
        AdColony.requestInterstitial(zoneId, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // Fills that arrive after the task has left Requesting are dropped without storing
                // the ad.
                if (state != IADTask.ADTask_State.Requesting) return;
                interstitial = ad;
                notifyLoaded("");
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                if (state != IADTask.ADTask_State.Requesting) return;
                // A no-fill is recorded as NotFill before the failure is reported with code 0.
                setError(ErrorCode.NotFill);
                notifyLoadFailed("adcolony no fill", 0);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                // Opened is forwarded as the true impression, apart from the notifyShown sent when
                // show is called.
                notifyTrueShown();
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                notifyClicked();
            }

            @Override
            public void onLeftApplication(AdColonyInterstitial ad) {
                notifyLeavingApplication("");
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                notifyClosed("");
            }
        }, adOptions);
    }

    @Override
    public void markShownInActivity(Activity activity) {
        super.markShownInActivity(activity);
        if (isAdReady()) {
            // notifyShown follows show only on this path; with no ready ad nothing is shown or
            // notified.
            interstitial.show();
            notifyShown();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        interstitial = null;
    }
}
