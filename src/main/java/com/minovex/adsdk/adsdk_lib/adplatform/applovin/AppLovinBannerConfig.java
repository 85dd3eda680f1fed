/*
 * Reports AppLovin's fixed BANNER size as the ad size and turns it into pixel width and height for
 * layout.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.applovin;

import android.content.Context;

import com.applovin.sdk.AppLovinAdSize;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdAdapterConfig;

public class AppLovinBannerConfig extends AdAdapterConfig {
  public AppLovinBannerConfig(Context context) {
    super(context);
  }

  @Override
  public void initAdSize(Context context, int adSize) {
    // The adSize argument is ignored and the BANNER constant from getAdSize is used instead. A
    // width of 0 or less makes the banner span the screen; otherwise the dp width goes through
    // dpToPx.
    int w = ((AppLovinAdSize) getAdSize()).getWidth();
    if (w <= 0) {
      width = getScreenWidth(context);
    } else {
      width = dpToPx(context, w);
    }
    height = dpToPx(context, AppLovinAdSize.BANNER.getHeight());
  }

  @Override
  public Object getAdSize() {
    return AppLovinAdSize.BANNER;
  }
}
