/*
 * Adapts an AppLovin banner view to the BannerAdBase lifecycle. The view is built in createView,
 * and every later hook works on the stored adView field rather than the View it is passed, so
 * createView must run first. SDK callbacks are turned into the base class's notify calls: load
 * success or failure, display, click, and leaving the application. Hidden events and full-screen
 * open or close events are received but ignored.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.applovin;

import android.content.Context;
import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdAdapterConfig;
import com.minovex.adsdk.adsdk_lib.impl.adapter.BannerAdBase;

public class AppLovinBanner extends BannerAdBase {

  private AppLovinAdView adView;

  public AppLovinBanner(final Context context, final String bannerSlotId,
      final AdAdapterConfig adConfig) {
    super(context, adConfig);
    setAdUnitId(bannerSlotId);
  }

  @Override
  protected View createView(Context context, String id, AdAdapterConfig adConfig) {
    // The view is built from the shared SDK in AppLovinSdkManager, which stays null until initSdk
    // has created it. The size is cast to AppLovinAdSize, so adConfig must return one, as
    // AppLovinBannerConfig does.
    adView = new AppLovinAdView(AppLovinSdkManager.getSdk(),
        (AppLovinAdSize) adConfig.getAdSize(),
        id,
        context);

    return adView;
  }

  @Override
  protected void setListeners(View view) {
    adView.setAdLoadListener(new AppLovinAdLoadListener() {
      @Override
      public void adReceived(AppLovinAd ad) {
        notifyLoaded();
      }

      @Override
      public void failedToReceiveAd(int code) {
        // The raw code is forwarded along with readable text from getErrorMessage; for example,
        // 204 is reported as "no fill" together with 204.
        notifyLoadFailed(AppLovinSdkManager.getErrorMessage(code), code);
      }
    });

    adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
      @Override
      public void adHidden(AppLovinAd ad) {

      }

      @Override
      public void adDisplayed(AppLovinAd ad) {
        notifyDisplayed();
      }
    });

    adView.setAdClickListener(new AppLovinAdClickListener() {
      @Override
      public void adClicked(AppLovinAd ad) {
        notifyClicked();
      }
    });

    adView.setAdViewEventListener(new AppLovinAdViewEventListener() {
      @Override
      public void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView appLovinAdView) {

      }

      @Override
      public void adClosedFullscreen(AppLovinAd ad, AppLovinAdView appLovinAdView) {

      }

      // Of the four view events, only leaving the application is forwarded, as a generic ad-view
      // event.
      @Override public void adLeftApplication(AppLovinAd ad, AppLovinAdView appLovinAdView) {
        notifyAdViewEvent();
      }
    });
  }

  @Override
  protected void startRender(View view) {
    // Rendering just requests the next ad; its outcome arrives through the load listener set in
    // setListeners.
    adView.loadNextAd();
  }

  @Override
  protected void pause(View view) {
    adView.pause();
  }

  @Override
  protected void resume(View view) {
    adView.resume();
  }

  @Override
  protected void destroy(View view) {
    adView.destroy();
  }
}
