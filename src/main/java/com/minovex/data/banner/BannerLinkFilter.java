/*
 * Decides once per process, from the SDK level, whether daily banner links that carry a "type"
 * query are dropped. The loader checks it for fresh server banners and again for the cached list.
 */
package com.minovex.data.banner;

import android.os.Build;
import android.text.TextUtils;

public class BannerLinkFilter {

    public static final boolean enabled;

    static {
        // Android 4.4
        // Android 4.4W
        // Android 7.0
        // Android 7.1

        int sdkInt = Build.VERSION.SDK_INT;
        // True only on API levels 19, 20, 24 and 25. On every other level isUnsupportedDailyLink
        // returns false for every link.
        enabled = sdkInt == Build.VERSION_CODES.KITKAT
            || sdkInt ==  Build.VERSION_CODES.KITKAT_WATCH
            || sdkInt == Build.VERSION_CODES.N
            || sdkInt == Build.VERSION_CODES.N_MR1;
    }

    public static boolean isUnsupportedDailyLink(BannerLink link) {
        if (!enabled) {
            return false;
        }
        if (link == null) {
            return false;
        }
        return link.type.equals(BannerLink.Type.Daily) && link.queryParams != null
            && !TextUtils.isEmpty(link.queryParams.get("type"));

    }
}
