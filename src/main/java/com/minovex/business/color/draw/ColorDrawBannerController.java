/*
 * Shows and hides an interstitial-backed banner slot on the coloring screen. The ad-free flag is
 * read only once, at construction. showBanner asks InterstitialAd to fill the container under the
 * "banner01" key, and its two callbacks either force both views visible or apply the stored
 * bannerVisibility. disableBanner is one-way: once called, every later showBanner returns early.
 */
package com.minovex.business.color.draw;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.business.ads.BaseAdListener;
import com.minovex.business.ads.InterstitialAd;
import com.minovex.business.color.draw.task.ColorTaskManager;
import com.minovex.business.pay.PayConfig;

public class ColorDrawBannerController {

    private final ViewGroup bannerContainer;
    private final ViewGroup bannerView;
    /**
     * Set only in the constructor and by disableBanner, which clears it; nothing sets it back to
     * true.
     */
    private boolean bannerEnabled;
    /**
     * Applied to both views by the second ad callback; stays GONE until setBannerVisibility
     * changes it.
     */
    private int bannerVisibility = View.GONE;
    Activity activity;

    public ColorDrawBannerController(Activity activity, ViewGroup bannerContainer, ViewGroup bannerView) {
        this.activity = activity;
        this.bannerEnabled = !PayConfig.isAdFree();
        this.bannerContainer = bannerContainer;
        this.bannerView = bannerView;
    }

    public void showBanner() {
        if (!bannerEnabled) {
            return;
        }
        // No ad is requested while a color task is active, even when banners are enabled.
        if (ColorTaskManager.isActive()) {
            return;
        }
        InterstitialAd.showInterstitial(activity, bannerContainer, "banner01", "coloring_page", new BaseAdListener.Callback2() {
            @Override
            public void action(Object o) {
                show((String) o);
            }

            public void show(String message) {
                bannerContainer.setVisibility(View.VISIBLE);
                bannerView.setVisibility(View.VISIBLE);
            }
        }, new BaseAdListener.Callback2() {
            @Override
            public void action(Object o) {
                applyVisibility((String) o);
            }

            public void applyVisibility(String message) {
                bannerContainer.setVisibility(bannerVisibility);
                bannerView.setVisibility(bannerVisibility);
            }
        });
    }

    public void disableBanner() {
        this.bannerEnabled = false;
        hideBanner();
    }

    public void setBannerVisibility(int visibility) {
        this.bannerVisibility = visibility;
    }

    public void hideBanner() {
        bannerContainer.setVisibility(View.GONE);
        bannerView.setVisibility(View.GONE);
        // Uses the same "banner01" key as showBanner, so the ad opened there is the one closed
        // here.
        InterstitialAd.closeInterstitial("banner01");
    }
}
