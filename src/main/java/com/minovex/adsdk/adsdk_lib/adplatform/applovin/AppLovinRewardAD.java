/*
 * Wraps an AppLovin incentivized interstitial for one zone and reports the reward when the ad
 * closes. A callback posted from the constructor creates the SDK object and the four listeners, so
 * they are null until it runs, and loadAd and show depend on it. The reward listener records
 * verification in rewardGranted. The display listener reads that flag when the ad is hidden and
 * calls onRewarded before onAdClosed, but only for a RewardAdListener. The listeners take effect
 * only when show passes them to the SDK.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.adapter.RewardAdListener;
import com.minovex.adsdk.adsdk_lib.impl.util.AsyncRunner;

import java.util.Map;

public class AppLovinRewardAD {

  private AdEventListener listener;

  /**
   * This flag is shared between the reward and display callbacks. userRewardVerified sets it; it
   * is cleared when the ad is hidden with a listener present, or when validation fails with -600.
   */
  boolean rewardGranted = false;

  private Context context;
  private String zoneId;
  private AppLovinIncentivizedInterstitial incentivizedAd;
  private boolean loaded;
  /**
   * Set by the preload callback and used only as a readiness check in show; show passes the SDK
   * object's own preloaded ad rather than this field, and never clears it.
   */
  AppLovinAd ad;
  AppLovinAdRewardListener rewardListener;
  AppLovinAdVideoPlaybackListener videoPlaybackListener;
  AppLovinAdClickListener adClickListener;
  AppLovinAdDisplayListener adDisplayListener;

  public AppLovinRewardAD(Context context, String zoneId) {
    this.context = context;
    loaded = false;
    this.zoneId = zoneId;
    initSdkAd();
  }

  public void initSdkAd() {
    AsyncRunner.post(new AsyncRunner.HandlerCallback() {
      @Override
      public void onHandler() {
        incentivizedAd = AppLovinIncentivizedInterstitial.create(zoneId, AppLovinSdkManager.getSdk());
        createListeners();
      }
    });
  }

  public void setListener(AdEventListener listener) {
    this.listener = listener;
  }

  private void createListeners() {
    rewardListener = new AppLovinAdRewardListener() {
      @Override
      public void userRewardVerified(AppLovinAd ad, Map map) {
        System.out.println("[applovin] userRewardVerified");
        String currency = (String) map.get("currency");
        String amount = (String) map.get("amount");
        rewardGranted = true;
      }

      @Override
      public void userOverQuota(AppLovinAd ad, Map map) {
        System.out.println("[applovin] userOverQuota");
      }

      @Override
      public void userRewardRejected(AppLovinAd ad, Map map) {
        System.out.println("[applovin] userRewardRejected");
      }

      @Override
      public void validationRequestFailed(AppLovinAd ad, int errorCode) {
        // The codes match the names in the log text. Only -600 changes state: it clears any grant,
        // so adHidden will not call onRewarded. The other codes are only logged.
        if (errorCode == -600) {
          System.out.println("[applovin] validationRequestFailed: INCENTIVIZED_USER_CLOSED_VIDEO");
          rewardGranted = false;
        } else if (errorCode == -500 || errorCode == -400) {
          System.out.println("[applovin] validationRequestFailed: INCENTIVIZED_SERVER_TIMEOUT / INCENTIVIZED_UNKNOWN_SERVER_ERROR");
        } else if (errorCode == -300) {
          System.out.println("[applovin] validationRequestFailed: INCENTIVIZED_NO_AD_PRELOADED");
        }
      }

      @Override
      public void userDeclinedToViewAd(AppLovinAd ad) {
        System.out.println("[applovin] userDeclinedToViewAd");
      }
    };

    videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
      @Override
      public void videoPlaybackBegan(AppLovinAd ad) {

      }

      @Override
      public void videoPlaybackEnded(AppLovinAd ad, double progress, boolean finished) {

      }
    };

    adDisplayListener = new AppLovinAdDisplayListener() {
      @Override
      public void adHidden(AppLovinAd ad) {
        if (listener != null) {
          // Example: verification followed by hide gives onRewarded, then onAdClosed, and the flag
          // is reset so the next showing starts unrewarded. If the listener is a plain
          // AdEventListener, the reward is skipped but the flag is still reset. If listener is
          // null, nothing here runs and the flag keeps its value.
          if (rewardGranted) {
            if (listener instanceof RewardAdListener) {
              ((RewardAdListener) listener).onRewarded();
            }
            rewardGranted = false;
          }
          listener.onAdClosed();
        }
      }

      @Override
      public void adDisplayed(AppLovinAd ad) {
        if (listener != null) {
          listener.onAdDisplayed();
        }
      }
    };

    adClickListener = new AppLovinAdClickListener() {
      @Override
      public void adClicked(AppLovinAd ad) {
        if (listener != null) {
          listener.onAdClicked();
        }
      }
    };
  }

  public void loadAd() {
    AsyncRunner.post(new AsyncRunner.HandlerCallback() {
      @Override
      public void onHandler() {
        // preload runs on incentivizedAd, which exists only if the constructor's posted callback
        // has already run.
        incentivizedAd.preload(new AppLovinAdLoadListener() {
          @Override
          public void adReceived(AppLovinAd loadedAd) {
            System.out.println("[applovin] reward onAdLoaded");
            // loaded is set before notifying, so a show called from onAdLoaded passes its checks.
            loaded = true;
            ad = loadedAd;
            if (listener != null) {
              listener.onAdLoaded();
            }
          }

          @Override
          public void failedToReceiveAd(int errorCode) {
            System.out.println("[applovin] reward failedToReceiveAd : "+ errorCode);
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
    // The check is repeated inside the posted callback for the same reason as in the interstitial:
    // an earlier posted show may have consumed the ad first.
    if (ad != null && isLoaded()) {
      AsyncRunner.post(new AsyncRunner.HandlerCallback() {
        @Override
        public void onHandler() {
          if (isLoaded()) {
            System.out.println("[applovin] showAndRender");
            // The four listeners built in createListeners are handed over on every show, rather
            // than bound once, and the reward flow through rewardGranted starts here.
            incentivizedAd.show(context, rewardListener,
                        videoPlaybackListener,
                        adDisplayListener,
                        adClickListener);
            // Clearing loaded makes later show calls do nothing until another successful loadAd.
            loaded = false;
          }
        }
      });
    }
  }

}
