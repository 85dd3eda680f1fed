/*
 * Process-wide preloader settings held as static fields. Only enabled changes at run time; as an
 * AtomicBoolean, a write on one thread is seen by readers on others. The other values are
 * compile-time constants read by the download code.
 */
package com.minovex.preload;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Settings of the picture preloader. enabled is switched per session by the splash screen from
 * the A/B flag "piccache"; the download limits below are fixed.
 */
public final class PreloadConfig {

    /** Whether pictures are preloaded in this session; off until the splash screen decides. */
    public static final AtomicBoolean enabled = new AtomicBoolean(false);

    /** Downloads only over Wi-Fi, so preloading never uses mobile data. */
    public static final boolean wifiOnly = true;

    /** When false, battery saver mode is looked up before a download. */
    public static final boolean ignorePowerSave = false;

    /** Read buffer of one download, in bytes. */
    public static final int bufferSize = 8192;

    /** Whether downloads are slowed to maxBytesPerSecond. */
    public static final boolean throttleEnabled = true;

    /** Download rate limit while throttled: 1 MB per second. */
    public static final long maxBytesPerSecond = 1024 * 1024;

    /**
     * Private, so the class is never instantiated.
     */
    private PreloadConfig() {
    }
}
