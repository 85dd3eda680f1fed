package com.minovex.common.share;

import android.content.Context;

import java.io.File;

/**
 * Share set-up at start: the share images left in the external cache by earlier runs are deleted
 * on a background thread.
 */
public class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();
    private boolean initialized;

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        final File cacheDir = context.getApplicationContext().getExternalCacheDir();
        if (cacheDir == null) {
            return;
        }
        new Thread(() -> ShareUtils.deleteShareCache(cacheDir), "share-cache-clean").start();
    }
}
