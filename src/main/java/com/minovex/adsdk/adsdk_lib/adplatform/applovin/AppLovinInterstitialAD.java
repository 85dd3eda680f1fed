package com.minovex.adsdk.adsdk_lib.adplatform.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.b.j;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.util.AsyncRunner;

/**
 * Wraps one zone's interstitial. Callbacks are forwarded only while a listener is set.
 */
public class AppLovinInterstitialAD {

  private AdEventListener listener;
  private Context context;
  private String zoneId;
  private com.applovin.adview.d interstitialAd;
  private boolean loaded;
  com.applovin.b.a_2 ad;

  public AppLovinInterstitialAD(Context context, String zoneId) {
    this.context = context;
    loaded = false;
    this.zoneId = zoneId;
    initSdkAd();
  }

  public void initSdkAd() {
    // interstitialAd is created on the AsyncRunner handler, so it and its listeners stay null
    // until this callback has run.
    AsyncRunner.post(new AsyncRunner.HandlerCallback() {
      @Override
      public void onHandler() {
        interstitialAd = AppLovinInterstitialAd.a(AppLovinSdkManager.getSdk(), AppLovinInterstitialAD.this.context);
        bindListeners();
      }
    });
  }

  public void setListener(AdEventListener listener) {
    this.listener = listener;
  }


  private void bindListeners() {

    interstitialAd.a(new com.applovin.b.b_2() {
      @Override
      public void a(com.applovin.b.a_2 ad) {
        if (listener != null) {
          listener.onAdClicked();
        }
      }
    });

    interstitialAd.a(new com.applovin.b.c() {
      @Override
      public void a_(com.applovin.b.a_2 ad) {
        if (listener != null) {
          listener.onAdClosed();
        }
      }

      @Override
      public void b(com.applovin.b.a_2 ad) {
        if (listener != null) {
          listener.onAdDisplayed();
        }
      }
    });

    interstitialAd.a(new com.applovin.b.d() {
      @Override
      public void a(com.applovin.b.a_2 ad) {
        if (listener != null) {
          listener.onAdLoaded();
        }
      }

      @Override
      public void a(int idx) {
        if (listener != null) {
          listener.onAdLoadFailed(AppLovinSdkManager.getErrorMessage(idx), idx);
        }
      }
    });

    interstitialAd.a(new j() {
      @Override
      public void c(com.applovin.b.a_2 ad) {

      }

      @Override
      public void a(com.applovin.b.a_2 ad, double progress, boolean finished) {

      }
    });
  }

  public void loadAd() {
    AsyncRunner.post(new AsyncRunner.HandlerCallback() {
      @Override
      public void onHandler() {
        // The load goes through the SDK with the zone id, not through interstitialAd. The received
        // ad is kept in ad for show().
        AppLovinSdkManager.getSdk().M().a(zoneId, new com.applovin.b.d() {
          @Override
          public void a(com.applovin.b.a_2 ad) {
            System.out.println("[applovin] inters onAdLoad!");
            loaded = true;
            AppLovinInterstitialAD.this.ad = ad;
            if (listener != null) {
              listener.onAdLoaded();
            }
          }

          @Override
          public void a(int i) {
            System.out.println("[applovin] inters failedToReceiveAd !" + i);
            if (listener != null) {
              listener.onAdLoadFailed(AppLovinSdkManager.getErrorMessage(i), i);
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
    // Checked before posting and again on the handler. Nothing is shown unless a load has
    // succeeded.
    if (ad != null && isLoaded()) {
      AsyncRunner.post(new AsyncRunner.HandlerCallback() {
        @Override
        public void onHandler() {
          if (isLoaded()) {
            System.out.println("[applovin] showAndRender");
            interstitialAd.a(ad);
          }
        }
      });
    }
  }

  public void release() {
    // Only drops the listener, so later callbacks are ignored. The ad and the loaded flag are
    // kept.
    listener = null;
  }
}
