/*
 * Chooses between the normal and the large banner from the device's smallest screen width.
 */
package com.minovex.adsdk.adsdk_lib.impl.banner;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Banner size choice: tablets (smallest width 600dp and up) take the large banner (90dp high).
 */
public class BannerSizeUtils {
    public static boolean isLargeBanner(Activity activity) {
        if (activity == null) return false;
        Configuration configuration = activity.getResources().getConfiguration();
        // smallestScreenWidthDp does not change with rotation, so a phone in landscape still gets
        // the normal banner.
        return configuration.smallestScreenWidthDp >= 600;
    }
}
