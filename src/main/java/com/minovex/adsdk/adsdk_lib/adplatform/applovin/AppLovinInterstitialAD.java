/*
 * Wraps an AppLovin interstitial for one zone. An ad is fetched through the shared ad service,
 * held in ad and loaded, and then shown once through a dialog. The dialog and its listeners are
 * created in a callback posted from the constructor, so interstitialAd is null until that callback
 * runs. Callers are expected to call loadAd, wait for onAdLoaded and then call show. Each show
 * consumes the held ad, so another loadAd is needed before the next show.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.util.AsyncRunner;

public class AppLovinInterstitialAD {

  private AdEventListener listener;
  private Context context;
  private String zoneId;
  private AppLovinInterstitialAdDialog interstitialAd;
  private boolean loaded;
  /**
   * Set by the load callback in loadAd and cleared after showAndRender, so it is non-null only
   * while an unshown ad is held.
   */
  AppLovinAd ad;

  public AppLovinInterstitialAD(Context context, String zoneId) {
    this.context = context;
    loaded = false;
    this.zoneId = zoneId;
    initSdkAd();
  }

  public void initSdkAd() {
    AsyncRunner.post(new AsyncRunner.HandlerCallback() {
      @Override
      public void onHandler() {
        interstitialAd = AppLovinInterstitialAd.create(AppLovinSdkManager.getSdk(), AppLovinInterstitialAD.this.context);
        bindListeners();
      }
    });
  }

  public void setListener(AdEventListener listener) {
    this.listener = listener;
  }


  private void bindListeners() {

    interstitialAd.setAdClickListener(new AppLovinAdClickListener() {
      @Override
      public void adClicked(AppLovinAd ad) {
        // Each forwarding callback checks listener because release sets it to null; events after
        // release are dropped.
        if (listener != null) {
          listener.onAdClicked();
        }
      }
    });

    interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
      @Override
      public void adHidden(AppLovinAd ad) {
        if (listener != null) {
          listener.onAdClosed();
        }
      }

      @Override
      public void adDisplayed(AppLovinAd ad) {
        if (listener != null) {
          listener.onAdDisplayed();
        }
      }
    });

    interstitialAd.setAdLoadListener(new AppLovinAdLoadListener() {
      @Override
      public void adReceived(AppLovinAd ad) {
        if (listener != null) {
          listener.onAdLoaded();
        }
      }

      @Override
      public void failedToReceiveAd(int errorCode) {
        if (listener != null) {
          listener.onAdLoadFailed(AppLovinSdkManager.getErrorMessage(errorCode), errorCode);
        }
      }
    });

    interstitialAd.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
      @Override
      public void videoPlaybackBegan(AppLovinAd ad) {

      }

      @Override
      public void videoPlaybackEnded(AppLovinAd ad, double progress, boolean finished) {

      }
    });
  }

  public void loadAd() {
    AsyncRunner.post(new AsyncRunner.HandlerCallback() {
      @Override
      public void onHandler() {
        // Loading goes through the SDK ad service for the zone, not through the dialog, so the
        // received ad must be kept here and handed to showAndRender later.
        AppLovinSdkManager.getSdk().getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
          @Override
          public void adReceived(AppLovinAd ad) {
            System.out.println("[applovin] inters onAdLoad!");
            // loaded and ad are set before the listener is notified, so a show call made from
            // inside onAdLoaded passes its checks.
            loaded = true;
            AppLovinInterstitialAD.this.ad = ad;
            if (listener != null) {
              listener.onAdLoaded();
            }
          }

          @Override
          public void failedToReceiveAd(int errorCode) {
            // A failure leaves loaded and ad untouched, so an earlier ad that was loaded but never
            // shown can still be shown.
            System.out.println("[applovin] inters failedToReceiveAd !" + errorCode);
            if (listener != null) {
              listener.onAdLoadFailed(AppLovinSdkManager.getErrorMessage(errorCode), errorCode);
            }
          }
        });
      }
    });
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void show() {
    System.out.println("[applovin] show");
    // The outer check skips posting when nothing is held. The inner check repeats it because an
    // earlier posted show may already have consumed the ad. For example, two quick show calls both
    // pass here; if their callbacks run one after the other, the first clears loaded and the
    // second does nothing.
    if (ad != null && isLoaded()) {
      AsyncRunner.post(new AsyncRunner.HandlerCallback() {
        @Override
        public void onHandler() {
          if (isLoaded()) {
            System.out.println("[applovin] showAndRender");
            interstitialAd.showAndRender(ad);
            // Clearing both fields means each loaded ad is shown at most once.
            loaded = false;
            AppLovinInterstitialAD.this.ad = null;
          }
        }
      });
    }
  }

  public void release() {
    // Only the listener is dropped; the dialog and any held ad remain, and their SDK callbacks
    // simply reach no one.
    listener = null;
  }
}
