/*
 * updateColorSize arms one delayed show on a main-thread handler. The show checks again that the
 * activity is alive and the tips button is visible. It then records the pref, adds a pulsing
 * pointer above the tips button and schedules its own hide. scheduled and pointer together stop a
 * second arm while a show is pending or on screen. The tips callback is told on show and on hide,
 * in pairs.
 */
package com.minovex.business.color.draw.guide;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minovex.business.color.draw.ColorDrawTipsController;
import com.minovex.business.color.tips.TipsView;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.library.base.Prefs;
import com.paintitfunny.colorbynumber.R;

/**
 * Teaches the hint button once. When only a few colours are left to fill
 * ({@link #updateColorSize(int)}) and the user has not used a hint yet, a pulsing pointer appears
 * over the tips button after a short pause and goes away by itself, on a tap, or on
 * {@link #cancel()}. The tips controller is told while it is shown, so its own idle tip waits.
 * It is shown once per install ({@value #PREF_SHOWN}).
 */
public class HintGuideController {
    static final String PREF_SHOWN = "hint_guide_shown";
    /** The guide appears once this many colours or fewer are left. */
    static final int COLORS_LEFT = 3;
    static final long SHOW_DELAY_MS = 3000L;
    static final long SHOW_TIME_MS = 4000L;

    private final Activity activity;
    private final RelativeLayout container;
    private final FillColorImageView imageView;
    private final TipsView tipsView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showTask = this::show;
    private final Runnable hideTask = this::hide;
    private ColorDrawTipsController callback;
    private ImageView pointer;
    private ValueAnimator pulse;
    private boolean scheduled;

    public HintGuideController(Activity activity, RelativeLayout container, FillColorImageView imageView, TipsView tipsView) {
        this.activity = activity;
        this.container = container;
        this.imageView = imageView;
        this.tipsView = tipsView;
    }

    public void setCallback(ColorDrawTipsController callback) {
        this.callback = callback;
    }

    /** The number of colours still to fill has changed. */
    public void updateColorSize(int colorsLeft) {
        // Example: 3 colours left arms the guide; 4, or 0 (all filled), does not.
        if (scheduled || pointer != null || colorsLeft <= 0 || colorsLeft > COLORS_LEFT) {
            return;
        }
        // Checked when arming; the pref is written only when the pointer actually appears.
        if (Prefs.getBoolean(PREF_SHOWN, false) || ColorDrawTipsController.isTipsUsed()) {
            return;
        }
        scheduled = true;
        handler.postDelayed(showTask, SHOW_DELAY_MS);
    }

    boolean isShowing() {
        return pointer != null;
    }

    private void show() {
        // Cleared first, so a show that fails its checks lets a later update arm again.
        scheduled = false;
        if (activity.isFinishing() || activity.isDestroyed() || tipsView == null
                || tipsView.getVisibility() != View.VISIBLE || imageView == null) {
            return;
        }
        // Written before the pointer is added, so it stays once per install even if it is hidden
        // at once.
        Prefs.putBoolean(PREF_SHOWN, true);
        int size = activity.getResources().getDimensionPixelSize(R.dimen.s40);
        pointer = new ImageView(activity);
        pointer.setImageResource(R.drawable.ic_hint_guide);
        pointer.setOnClickListener(v -> hide());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        // Centred over the tips button. Example: button x 900, width 120 and size 80 give a left
        // margin of 920; the top sits one size above the button, never below 0.
        lp.leftMargin = (int) tipsView.getX() + (tipsView.getWidth() - size) / 2;
        lp.topMargin = Math.max(0, (int) tipsView.getY() - size);
        container.addView(pointer, lp);
        // One 0.8 s cycle grows the pointer by 20% and moves it down a quarter of its size,
        // repeating until hide cancels it.
        pulse = ObjectAnimator.ofPropertyValuesHolder(pointer,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, size / 4f, 0f));
        pulse.setDuration(800);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.start();
        if (callback != null) {
            callback.notifyTipsShown();
        }
        handler.postDelayed(hideTask, SHOW_TIME_MS);
    }

    private void hide() {
        // The pending auto-hide is removed, so a tap or cancel is not followed by a second hide.
        handler.removeCallbacks(hideTask);
        // Does nothing when no pointer is shown, so repeated calls are harmless.
        if (pointer == null) {
            return;
        }
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
        }
        container.removeView(pointer);
        pointer = null;
        if (callback != null) {
            callback.notifyTipsHidden();
        }
    }

    public void cancel() {
        // Drops a pending show and hides any pointer shown; updateColorSize can arm again
        // afterwards unless the pref is set.
        handler.removeCallbacks(showTask);
        scheduled = false;
        hide();
    }
}
