/*
 * Ties one BannerAdBase to the instance machinery of AdInstance. markRequesting starts the
 * banner's load, and markShownInGroup puts the banner into the group view. The listener set in the
 * constructor turns the banner's events into the instance's notify calls.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.banner;

import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.impl.adapter.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.adapter.BannerAdBase;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdInstance;
import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * Banner instance driven through a network's BannerAdBase; it is shown into the container given.
 */
public class BannerAdInstance extends AdInstance {
    protected BannerAdBase banner;

    public BannerAdInstance(BannerAdBase banner) {
        this.banner = banner;
        banner.setListener(new AdEventListener() {
            @Override
            public void onLoaded() {
                // Load results count only while the instance is Requesting; one arriving in any
                // other state is dropped.
                if (state == IADTask.ADTask_State.Requesting) {
                    notifyLoaded("");
                }
            }

            @Override
            public void onLoadFailed(String message, int code) {
                if (state == IADTask.ADTask_State.Requesting) {
                    // Every banner load failure is recorded as NotFill, whatever code the network
                    // gave.
                    setError(ErrorCode.NotFill);
                    notifyLoadFailed(message, code);
                }
            }

            @Override
            public void onImpression() {
                notifyTrueShown();
            }

            @Override
            public void onClicked() {
                notifyClicked();
            }

            @Override
            public void onLeftApplication() {
                notifyLeavingApplication("");
            }
        });
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        if (banner != null) {
            // Started after super.markRequesting, so an answer given inside load is checked
            // against the state that call left.
            banner.load();
        }
    }

    @Override
    public void markShownInGroup(ViewGroup viewGroup) {
        super.markShownInGroup(viewGroup);
        if (banner != null) {
            banner.show(null, viewGroup);
            // notifyShown follows at once; the impression itself arrives later through
            // onImpression.
            notifyShown();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (banner != null) {
            banner.destroy();
        }
        // Nulling the banner makes later markRequesting and markShownInGroup calls skip it.
        banner = null;
    }
}
