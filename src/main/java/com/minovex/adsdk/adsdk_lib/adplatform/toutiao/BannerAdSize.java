/*
 * Supplies banner dimensions: the full screen width, a height of 90 dp for the large size or 50 dp
 * otherwise, and the com.qq.e ADSize.BANNER constant as the size object.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.toutiao;

import android.content.Context;

import com.minovex.adsdk.adsdk_lib.impl.adapter.AdAdapterConfig;
import com.qq.e.ads.banner.ADSize;

public class BannerAdSize extends AdAdapterConfig {
    public BannerAdSize(Context context) {
        super(context);
    }

    @Override
    public void initSize(Context context, int sizeType) {
        maxWidth = (int) getScreenWidth(context);
        // The choice reads the sizeType field: SIZE_LARGE gives 90 dp (heightPx from toPx(context,
        // 90)), and any other value gives 50 dp.
        if (this.sizeType == SIZE_LARGE) {
            heightPx = toPx(context, 90);
            heightDp = 90;
        } else {
            heightPx = toPx(context, 50);
            heightDp = 50;
        }
        maxWidthDp = getScreenWidth(context);
    }

    @Override
    public Object getAdSize() {
        return ADSize.BANNER;
    }
}
