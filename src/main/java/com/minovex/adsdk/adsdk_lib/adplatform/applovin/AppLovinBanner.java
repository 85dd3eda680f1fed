package com.minovex.adsdk.adsdk_lib.adplatform.applovin;

import android.content.Context;
import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.b.g;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdAdapterConfig;
import com.minovex.adsdk.adsdk_lib.impl.adapter.BannerAdBase;

/**
 * Banner adapter that turns AppLovinAdView callbacks into BannerAdBase notify calls.
 */
public class AppLovinBanner extends BannerAdBase {

  private AppLovinAdView adView;

  public AppLovinBanner(final Context context, final String bannerSlotId,
      final AdAdapterConfig adConfig) {
    super(context, adConfig);
    setAdUnitId(bannerSlotId);
  }

  @Override
  protected View createView(Context context, String id, AdAdapterConfig adConfig) {
    // The view is kept in a field because setListeners and the lifecycle methods use it instead of
    // their view argument. Calling them before createView throws NullPointerException.
    adView = new AppLovinAdView(AppLovinSdkManager.getSdk(),
        (g) adConfig.getAdSize(),
        id,
        context);

    return adView;
  }

  @Override
  protected void setListeners(View view) {
    // A failure code goes through getErrorMessage, and the raw code is passed alongside the
    // readable text.
    adView.setAdLoadListener(new com.applovin.b.d() {
      @Override
      public void a(com.applovin.b.a_2 ad) {
        notifyLoaded();
      }

      @Override
      public void a(int code) {
        notifyLoadFailed(AppLovinSdkManager.getErrorMessage(code), code);
      }
    });

    adView.setAdDisplayListener(new com.applovin.b.c() {
      @Override
      public void a_(com.applovin.b.a_2 ad) {

      }

      @Override
      public void b(com.applovin.b.a_2 ad) {
        notifyDisplayed();
      }
    });

    adView.setAdClickListener(new com.applovin.b.b_2() {
      @Override
      public void a(com.applovin.b.a_2 ad) {
        notifyClicked();
      }
    });

    adView.setAdViewEventListener(new com.applovin.adview.b_2() {
      @Override
      public void a(com.applovin.b.a_2 ad, AppLovinAdView appLovinAdView) {

      }

      @Override
      public void b(com.applovin.b.a_2 ad, AppLovinAdView appLovinAdView) {

      }

      @Override public void c(com.applovin.b.a_2 ad, AppLovinAdView appLovinAdView) {
        notifyAdViewEvent();
      }
    });
  }

  @Override
  protected void startRender(View view) {
    adView.a();
  }

  @Override
  protected void pause(View view) {
    adView.c();
  }

  @Override
  protected void resume(View view) {
    adView.b();
  }

  @Override
  protected void destroy(View view) {
    adView.d();
  }
}
