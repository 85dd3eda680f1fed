package com.minovex.adsdk.adsdk_lib.adplatform.applovin;

import android.content.Context;

import com.applovin.b.g;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdAdapterConfig;

public class AppLovinBannerConfig extends AdAdapterConfig {
  public AppLovinBannerConfig(Context context) {
    super(context);
  }

  @Override
  public void initAdSize(Context context, int adSize) {
    // A width of zero or less means fill the screen width. Any other value is treated as dp and
    // converted to pixels.
    int w = ((g) getAdSize()).a();
    if (w <= 0) {
      width = getScreenWidth(context);
    } else {
      width = dpToPx(context, w);
    }
    height = dpToPx(context, g.a.b());
  }

  @Override
  public Object getAdSize() {
    return g.a;
  }
}
