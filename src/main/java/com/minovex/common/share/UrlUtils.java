package com.minovex.common.share;

import android.content.Context;

/**
 * Opens a url in the browser.
 */
public class UrlUtils {

    public static void openUrl(Context context, String url) {
        GooglePlayUtils.openUrl(context, url);
    }
}
