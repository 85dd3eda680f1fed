package com.minovex.common.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

/**
 * A frame that can hide itself with a circle shrinking to its centre (a fade before API 21).
 */
public class CircularRevealFrameLayout extends FrameLayout {
    static final long HIDE_DURATION = 500L;

    public CircularRevealFrameLayout(Context context) {
        super(context);
    }

    public CircularRevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Not started; the caller plays it and hides the view when it ends.
     */
    public Animator createHideAnimator() {
        Animator animator;
        if (Build.VERSION.SDK_INT >= 21 && isAttachedToWindow()) {
            int cx = getWidth() / 2;
            int cy = getHeight() / 2;
            float radius = (float) Math.hypot(cx, cy);
            animator = ViewAnimationUtils.createCircularReveal(this, cx, cy, radius, 0f);
        } else {
            animator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f);
        }
        animator.setDuration(HIDE_DURATION);
        return animator;
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            setAlpha(1f);
        }
        super.setVisibility(visibility);
    }
}
