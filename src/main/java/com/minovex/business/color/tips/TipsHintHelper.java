/*
 * One Runnable on the main looper animates the target and reposts itself every interval while
 * running is set. start posts it once; cancel clears the flag and the queue.
 */
package com.minovex.business.color.tips;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Nudges the user towards the hint button: the button pulses every few seconds until cancelled.
 */
public class TipsHintHelper {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View target;
    private final long interval;
    private boolean running;

    private final Runnable pulse = new Runnable() {
        @Override
        public void run() {
            // A pulse already queued when cancel ran does nothing and does not repost.
            if (!running) {
                return;
            }
            ScaleAnimation animation = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            // One reverse repeat: 300 ms out to 1.15 and 300 ms back.
            animation.setRepeatCount(1);
            animation.setRepeatMode(Animation.REVERSE);
            target.startAnimation(animation);
            handler.postDelayed(this, interval);
        }
    };

    public TipsHintHelper(View target, long interval) {
        this.target = target;
        this.interval = interval;
    }

    public void start() {
        // Guards against a second repost chain, which would double the pulse rate.
        if (running) {
            return;
        }
        running = true;
        handler.post(pulse);
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(pulse);
        target.clearAnimation();
    }
}
