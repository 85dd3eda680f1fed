/*
 * Controls the hint tips view on the colouring page. It schedules hint timers from HintTimings
 * delays, hides the view with an optional slide-out, and tears everything down once. pause and
 * resume simply cancel and restart the timer.
 */
package com.minovex.business.color.draw;

import android.app.Activity;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.minovex.business.color.tips.HintTimings;
import com.minovex.business.color.tips.ProgressExIV;
import com.minovex.business.color.tips.TipsHintHelper;
import com.minovex.business.color.tips.TipsView;
import com.minovex.common.share.TaskHandleController;
import com.paintitfunny.colorbynumber.R;

/**
 * 涂色页Tips的控制
 */
public class HintTipsController {
    long[] hintDelays;
    boolean hintsApplied;
    private RelativeLayout container;
    private Context context;
    private Activity activity;
    private TipsView tipsView;
    private pl.droidsonroids.gif.GifDrawable gifDrawable;
    private boolean running;
    private boolean released;
    private TipsHintHelper hintHelper;
    private TaskHandleController hintTimer;
    private Animation slideAnimation;
    private Animation fadeAnimation;

    public void cancelTimer() {
        hintTimer.cancelTask();
    }

    /**
     * While running, each base delay is pushed back by (1 - progress) * 10000 ms. For example,
     * progress 0.25 adds 7500 ms to every delay. Otherwise the base delays are used unchanged.
     */
    public void startHint() {
        if (running) {
            float currentP = (1.0f - ((ProgressExIV) tipsView.getIvHints()).getProgressPercent()) * 10000;
            for (int i = 0; i < hintDelays.length; i++) {
                hintDelays[i] = (long) (HintTimings.delays[i] + currentP);
            }
            hintTimer.schedule(hintDelays);
        } else {
            hintTimer.schedule(HintTimings.delays);
        }
        hintsApplied = true;
    }

    /**
     * Does nothing unless running. It stops the click listener, the helper and the GIF first, so
     * nothing restarts the view during the slide-out.
     */
    public void hide(boolean animated) {
        if (!running) {
            return;
        }
        cancelAnimations();
        tipsView.setOnClickListener(null);
        hintHelper.cancel();
        gifDrawable.stop();
        gifDrawable.reset();
        running = false;
        if (animated) {
            int tipsW = context.getResources().getDimensionPixelSize(R.dimen.s40);
            // The view slides left by 2.2 times the s40 dimension over 800 ms. It is reset and
            // removed from the container only when the animation ends.
            slideAnimation = new TranslateAnimation(0, -tipsW * 2.2f, 0, 0);
            slideAnimation.setDuration(800);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tipsView.setProgress(true, 0);
                    container.removeView(tipsView);
                    slideAnimation = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            tipsView.startAnimation(slideAnimation);
        } else {
            container.removeView(tipsView);
        }
    }

    private void cancelAnimations() {
        if (slideAnimation != null) {
            slideAnimation.cancel();
            slideAnimation = null;
        }
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }
    }

    public void pause() {
        cancelTimer();
    }

    public void resume() {
        startHint();
    }

    /**
     * The released flag makes repeated calls no-ops, so the timer and view are destroyed at most
     * once.
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        hintTimer.destroy();
        hintHelper.cancel();
        cancelAnimations();
        running = false;
        gifDrawable.stop();
        container.removeView(tipsView);
        tipsView.setOnClickListener(null);
        tipsView.release(activity);
    }

}
