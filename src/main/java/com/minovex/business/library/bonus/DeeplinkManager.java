/*
 * Turns an incoming Uri into DeeplinkData and passes it on through the shared DeeplinkCache: store
 * on arrival, take once the handling screen is ready. take reads and clears in two separate calls
 * on the cache.
 */
package com.minovex.business.library.bonus;

import android.net.Uri;
import android.text.TextUtils;

import com.minovex.data.deeplink.DeeplinkData;

/**
 * Reads the app's deeplinks, pbn://{type}/{value} or pbn://{type}?id={value}, and hands them from
 * the splash screen to the screen that handles them through DeeplinkCache.
 */
public class DeeplinkManager {
    private static final DeeplinkManager INSTANCE = new DeeplinkManager();

    public static DeeplinkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null for a link without a type (host).
     */
    public static DeeplinkData parse(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        String value = uri.getQueryParameter("id");
        if (TextUtils.isEmpty(value)) {
            value = uri.getLastPathSegment();
        }
        return new DeeplinkData(uri.getHost(), value);
    }

    public void store(DeeplinkData data) {
        DeeplinkCache.getInstance().put(data);
    }

    /**
     * The pending deeplink of this type, which is no longer pending afterwards; null if none.
     */
    public DeeplinkData take(String type) {
        DeeplinkCache cache = DeeplinkCache.getInstance();
        DeeplinkData data = cache.getPending(type);
        // Clearing after reading makes take one-shot, so a second take of the same type returns
        // null.
        cache.clear(type);
        return data;
    }
}
