/*
 * Counts fills and turns them into vibration through one shared instance. beginPaint and endPaint
 * move the paint count, the batch counter and the pending flag under the instance lock. execute
 * and start turn the pending flag into a celebration pulse, and collect and settle close a
 * picture. Whether anything vibrates is checked at each pulse by isOn, so the counts and flags
 * move the same way with the setting on or off.
 */
package com.minovex.business.color.feature;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.minovex.business.setting.SettingPrefs;

/**
 * The vibration feedback of colouring. The feature is there only on devices with a vibrator
 * ({@link #isEnabled()}, which also decides whether Settings shows the vibrate switch) and it
 * vibrates only while that switch ({@link SettingPrefs#getVibrate()}) is on.
 * <p>
 * While colouring, every fill counts as a paint ({@link #beginPaint()}/{@link #endPaint()}); one
 * short tick is given per batch of {@link #setTaskBatchSize(int)} paints (every paint when the
 * batch size is 0 or 1). Once something was painted a celebration pulse is owed: the replay at the
 * end of the picture plays it ({@link #isPending()}/{@link #execute()}), the jigsaw final screen
 * plays one at once ({@link #start()}). The finish page takes the number of paints of the picture
 * ({@link #collect()}) and closes the picture's feedback when it leaves ({@link #settle(int)}).
 * <p>
 * One instance serves the whole app; every factory returns it.
 */
public class ColorFeatureGate {
    /**
     * The tick's length in ms, played as a one-shot vibration.
     */
    static final long TICK_MS = 15L;
    /**
     * Android waveform timings begin with an off time, so this means no delay, then 60 on, 80 off,
     * 60 on, 80 off and 120 on, in ms.
     */
    static final long[] CELEBRATION = {0L, 60L, 80L, 60L, 80L, 120L};

    private static ColorFeatureGate instance;

    private final Vibrator vibrator;
    private int batchSize = 1;
    private int paints;
    private int paintsInBatch;
    private boolean painting;
    private boolean pending;

    ColorFeatureGate(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static synchronized ColorFeatureGate getInstance(Context context) {
        // Synchronized on the class, so concurrent first calls share one instance; the application
        // context is kept, so no activity is held.
        if (instance == null) {
            instance = new ColorFeatureGate(context.getApplicationContext());
        }
        return instance;
    }

    public static ColorFeatureGate of(Context context) {
        return getInstance(context);
    }

    public static ColorFeatureGate get(Context context) {
        return getInstance(context);
    }

    public static ColorFeatureGate create(Context context) {
        return getInstance(context);
    }

    public static ColorFeatureGate obtain(Context context) {
        return getInstance(context);
    }

    /** The device can vibrate. */
    public boolean isEnabled() {
        return vibrator != null && vibrator.hasVibrator();
    }

    private boolean isOn() {
        return isEnabled() && SettingPrefs.getVibrate() == 1;
    }

    /** Paints per tick; 0 or 1 gives a tick for every paint. */
    public synchronized void setTaskBatchSize(int size) {
        // Clamps to at least 1, so 0 and negative sizes both mean a tick per paint; the batch
        // counter restarts, so the new size counts from here.
        batchSize = Math.max(1, size);
        paintsInBatch = 0;
    }

    /** A fill starts: counts it and ticks when it closes a batch. */
    public synchronized void beginPaint() {
        // A second begin before endPaint is ignored, so one fill is counted once.
        if (painting) {
            return;
        }
        painting = true;
        paints++;
        // Set on every paint, even with vibration off, so isPending only says that something was
        // painted.
        pending = true;
        paintsInBatch++;
        // With batch size 3, paints 1 and 2 only count; paint 3 reaches 3, ticks and sets the
        // counter back to 0.
        if (paintsInBatch >= batchSize) {
            paintsInBatch = 0;
            if (isOn()) {
                vibrate(TICK_MS);
            }
        }
    }

    public synchronized void endPaint() {
        painting = false;
    }

    /** A celebration pulse is owed for what was painted. */
    public synchronized boolean isPending() {
        return pending;
    }

    /** Plays the owed celebration pulse. */
    public synchronized void execute() {
        // Runs once per owed pulse: the flag is cleared before playing, so a second call plays
        // nothing until a new paint or start.
        if (!pending) {
            return;
        }
        pending = false;
        if (isOn()) {
            vibrate(CELEBRATION);
        }
    }

    /** Plays a celebration pulse now. */
    public synchronized void start() {
        pending = true;
        execute();
    }

    /** The paints counted since the last collect; the count starts again from 0. */
    public synchronized int collect() {
        int n = paints;
        paints = 0;
        return n;
    }

    /**
     * The page that collected {@code collected} paints is done with them: nothing more is owed for
     * them; paints made since the collect stay counted.
     */
    public synchronized void settle(int collected) {
        // Clears the owed pulse only when no paint came after collect reset the count to 0;
        // painting and the batch counter are reset in every case.
        if (paints == 0) {
            pending = false;
        }
        painting = false;
        paintsInBatch = 0;
    }

    @SuppressWarnings("deprecation")
    private void vibrate(long ms) {
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(ms);
        }
    }

    @SuppressWarnings("deprecation")
    private void vibrate(long[] pattern) {
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        } else {
            vibrator.vibrate(pattern, -1);
        }
    }

    /** Forgets the shared instance (tests). */
    static synchronized void reset() {
        instance = null;
    }
}
