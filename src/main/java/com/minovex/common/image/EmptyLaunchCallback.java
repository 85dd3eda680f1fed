/*
 * A LaunchCallback whose four methods do nothing, so callers can pass it where a callback is
 * required or extend it and override only the hooks they need.
 */
package com.minovex.common.image;

import android.content.Intent;

public class EmptyLaunchCallback implements LaunchCallback {

    @Override
    public void onLaunched() {

    }

    @Override
    public void onIntentPrepared(Intent intent, String id) {

    }

    @Override
    public void onError(String id) {

    }

    @Override
    public void onPreviewIntentPrepared(Intent intent, String id) {

    }
}
