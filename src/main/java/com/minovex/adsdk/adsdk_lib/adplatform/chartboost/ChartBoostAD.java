/*
 * Drives one Chartboost placement, either interstitial or rewarded, and waits for shared SDK
 * initialization when it is still running. loadAd reads ChartBoostInitManager's state. While the
 * SDK is initializing, loadAd registers this object as an init listener once and continues in
 * onInitResult. When initialization has succeeded, it goes straight to showAd. Otherwise it
 * reports a load failure with code 0. showAd registers this object for its placement, then on
 * AsyncRunner reports loaded if the SDK has the ad cached, or else asks the SDK to show the
 * placement. adType must be set before loadAd, because isReady and both show methods branch on it.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformInitializer;
import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformSDKInitState;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.util.AsyncRunner;

public class ChartBoostAD implements ADPlatformInitializer.InitListener, ChartBoostPlacementListener {

  protected String placementId;

  public enum ChartBoost_ADType {
    Interstitial,
    Reward
  }

  private ChartBoost_ADType adType = ChartBoost_ADType.Interstitial;
  protected AdEventListener listener;
  private boolean loaded;
  protected boolean started;
  /**
   * True from registration as an init listener until onInitResult, so repeated loadAd calls during
   * initialization register only once.
   */
  private boolean waitingInit;

  public ChartBoostAD(String id) {
    this.placementId = id;
  }

  public void setAdType(final ChartBoost_ADType adType) {
    this.adType = adType;
  }

  public void setListener(AdEventListener listener) {
    this.listener = listener;
  }

  @Override
  public void onInitResult(final boolean success) {
    AdLog.log("ChartBoostAD onSDKInit: " + success);
    // Acts only if loadAd registered while init was running. A failed init is reported as a load
    // failure.
    if (waitingInit) {
      waitingInit = false;
      if (success) {
        showAd();
      } else if (null != listener) {
        listener.onAdLoadFailed("chartBoost sdk init failed!", 0);
      }
    }
  }

  public void loadAd() {
    ADPlatformSDKInitState state = ChartBoostInitManager.getInitializer().getInitState();
    AdLog.log("ChartBoostAD loadAd state: " + state + " " + waitingInit);
    if (state == ADPlatformSDKInitState.Initializing) {
      if (!waitingInit) {
        waitingInit = true;
        AdLog.log("ChartBoostAD addInitEventNotify: " + state + " " + waitingInit);
        ChartBoostInitManager.getInitializer().addInitListener(this);
      }
    } else if (state == ADPlatformSDKInitState.Success) {
      showAd();
    } else if (null != listener) {
      listener.onAdLoadFailed("chartBoost sdk init failed!", 0);
    }
  }

  private void showAd() {
    // Registers this object under its placement id; release removes that entry.
    ChartBoostInitManager.addPlacementListener(placementId, this);
    AsyncRunner.post(new AsyncRunner.HandlerCallback() {
      @Override
      public void onHandler() {
        if (isReady()) {
          notifyLoaded();
        } else {
          loaded = false;
          showAfterLoad();
        }
      }
    });
  }

  private void notifyLoaded() {
    if (null != listener) {
      listener.onAdLoaded();
    }
  }

  protected boolean isReady() {
    boolean ready;

    if (adType == ChartBoost_ADType.Interstitial) {
      ready = Chartboost.hasInterstitial(placementId);
    } else {
      ready = Chartboost.hasRewardedVideo(placementId);
    }
    if (!ready) {
      return false;
    }

    // This is the only place loaded becomes true; showAd clears it when the ad is not cached.
    loaded = true;
    return loaded;
  }

  /**
   * Drops the listener and removes the placement registration made in showAd.
   */
  public void release() {
    listener = null;
    ChartBoostInitManager.removePlacementListener(placementId);
  }

  protected void showAfterLoad() {
    if (ChartBoost_ADType.Interstitial == adType) {
      Chartboost.showInterstitial(placementId);
    } else  {
      Chartboost.showRewardedVideo(placementId);
    }
  }

  protected void showOnStart() {
    if (ChartBoost_ADType.Interstitial == adType) {
      Chartboost.showInterstitial(placementId);
    } else  {
      Chartboost.showRewardedVideo(placementId);
    }
  }

  public void start(Activity activity) {
    // start forwards the activity to the SDK and immediately requests the placement for adType,
    // whatever the load state.
    started = true;
    Chartboost.onStart(activity);
    showOnStart();
  }

}
