/*
 * Hooks that ColorDrawLauncher calls around starting the preview and drawing activities, letting
 * callers edit each Intent before it starts.
 */
package com.minovex.common.image;

import android.content.Intent;

public interface LaunchCallback {
    void onLaunched();
    void onIntentPrepared(Intent intent, String id);
    void onError(String id);

    void onPreviewIntentPrepared(Intent intent, String id);
}
