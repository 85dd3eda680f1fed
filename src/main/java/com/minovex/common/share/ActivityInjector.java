/*
 * Two static helpers: one per-activity setting applied at set-up, and a pass-through to
 * PayConfig.isPurchased.
 */
package com.minovex.common.share;

import android.app.Activity;
import android.media.AudioManager;

import com.minovex.business.pay.PayConfig;

/**
 * Per-activity set-up done by the base activity, and the purchase state for pages that depend on it.
 */
public class ActivityInjector {

    /**
     * The volume keys of every screen control the music stream the game's sounds play on.
     */
    public static void inject(Activity activity) {
        // This must run for each activity, since the volume-stream setting belongs to the
        // activity.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public static boolean isPurchased() {
        return PayConfig.isPurchased();
    }
}
