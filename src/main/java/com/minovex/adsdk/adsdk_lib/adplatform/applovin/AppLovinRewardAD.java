package com.minovex.adsdk.adsdk_lib.adplatform.applovin;

import android.content.Context;

import com.applovin.b.j;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.adapter.RewardAdListener;
import com.minovex.adsdk.adsdk_lib.impl.util.AsyncRunner;

import java.util.Map;

/**
 * Rewarded-ad wrapper for one zone. The reward outcome is held in rewardGranted until the close
 * callback reports it.
 */
public class AppLovinRewardAD {

  private AdEventListener listener;

  boolean rewardGranted = false;

  private Context context;
  private String zoneId;
  private com.applovin.adview.c incentivizedAd;
  private boolean loaded;
  com.applovin.b.a_2 ad;
  com.applovin.b.e rewardListener;
  j videoPlaybackListener;
  com.applovin.b.b_2 adClickListener;
  com.applovin.b.c adDisplayListener;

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
        // incentivizedAd and all four listeners stay null until this handler callback has run.
        incentivizedAd = com.applovin.adview.c.a(zoneId, AppLovinSdkManager.getSdk());
        createListeners();
      }
    });
  }

  public void setListener(AdEventListener listener) {
    this.listener = listener;
  }

  private void createListeners() {
    rewardListener = new com.applovin.b.e() {
      @Override
      public void a(com.applovin.b.a_2 ad, Map map) {
        System.out.println("[applovin] userRewardVerified");
        String currency = (String) map.get("currency");
        String amount = (String) map.get("amount");
        rewardGranted = true;
      }

      @Override
      public void b(com.applovin.b.a_2 ad, Map map) {
        System.out.println("[applovin] userOverQuota");
      }

      @Override
      public void c(com.applovin.b.a_2 ad, Map map) {
        System.out.println("[applovin] userRewardRejected");
      }

      @Override
      public void a(com.applovin.b.a_2 ad, int i) {
        // Only -600 clears the grant. -500, -400 and -300 are just logged and leave rewardGranted
        // as it was, and other codes are ignored.
        if (i == -600) {
          System.out.println("[applovin] validationRequestFailed: INCENTIVIZED_USER_CLOSED_VIDEO");
          rewardGranted = false;
        } else if (i == -500 || i == -400) {
          System.out.println("[applovin] validationRequestFailed: INCENTIVIZED_SERVER_TIMEOUT / INCENTIVIZED_UNKNOWN_SERVER_ERROR");
        } else if (i == -300) {
          System.out.println("[applovin] validationRequestFailed: INCENTIVIZED_NO_AD_PRELOADED");
        }
      }

      @Override
      public void b_(com.applovin.b.a_2 ad) {
        System.out.println("[applovin] userDeclinedToViewAd");
      }
    };

    videoPlaybackListener = new j() {
      @Override
      public void c(com.applovin.b.a_2 ad) {

      }

      @Override
      public void a(com.applovin.b.a_2 ad, double progress, boolean finished) {

      }
    };

    adDisplayListener = new com.applovin.b.c() {
      // On close, onRewarded is sent before onAdClosed, only for a recorded grant and a
      // RewardAdListener. The flag is then reset, so one grant is reported once. With no listener
      // set, the flag stays set for the next close.
      @Override
      public void a_(com.applovin.b.a_2 ad) {
        if (listener != null) {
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
      public void b(com.applovin.b.a_2 ad) {
        if (listener != null) {
          listener.onAdDisplayed();
        }
      }
    };

    adClickListener = new com.applovin.b.b_2() {
      @Override
      public void a(com.applovin.b.a_2 ad) {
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
        // Success sets loaded and keeps the ad. A failure leaves loaded unchanged.
        incentivizedAd.a(new com.applovin.b.d() {
          @Override
          public void a(com.applovin.b.a_2 loadedAd) {
            System.out.println("[applovin] reward onAdLoaded");
            loaded = true;
            ad = loadedAd;
            if (listener != null) {
              listener.onAdLoaded();
            }
          }

          @Override
          public void a(int i) {
            System.out.println("[applovin] reward failedToReceiveAd : "+ i);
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
    // Checked before posting and again on the handler. The same four listeners are passed on every
    // show.
    if (ad != null && isLoaded()) {
      AsyncRunner.post(new AsyncRunner.HandlerCallback() {
        @Override
        public void onHandler() {
          if (isLoaded()) {
            System.out.println("[applovin] showAndRender");
            incentivizedAd.a(context, rewardListener,
                        videoPlaybackListener,
                        adDisplayListener,
                        adClickListener);
          }
        }
      });
    }
  }

}
