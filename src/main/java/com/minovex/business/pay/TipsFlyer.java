/*
 * Builds a fresh TextView for each flight, adds it to the container at x,y, and over 1.2 s raises
 * its translationY by s60 while its alpha falls to zero. Only one flight is tracked, through label
 * and animator: fly calls release first, and the end listener removes its own view and clears
 * label only while it is still the current one. setPosition affects the next fly only.
 */
package com.minovex.business.pay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.paintitfunny.colorbynumber.R;

/**
 * The "+N hints" label that flies up and fades out over a container when hints are received. It
 * starts at the given position (left/top in the container) and is removed when it lands.
 */
public class TipsFlyer {

    private static final long DURATION = 1200L;

    private final ViewGroup container;
    /**
     * Container coordinates of the label's start, read when fly runs.
     */
    private int x;
    private int y;
    private TextView label;
    private AnimatorSet animator;

    public TipsFlyer(ViewGroup container, int x, int y) {
        this.container = container;
        this.x = x;
        this.y = y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * A flight already running is cut short by the new one. listener may be null.
     */
    public void fly(int count, Animator.AnimatorListener listener) {
        release();
        TextView view = new TextView(container.getContext());
        // The count is shown as given, so 0 shows "+0".
        view.setText("+" + count);
        view.setTextColor(0xFFFF4278);
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                container.getResources().getDimensionPixelSize(R.dimen.s30));
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_color_tips, 0, 0, 0);
        view.setX(x);
        // setY stores the offset in translationY from the view's layout top. When the container
        // lays the label out at its top, the animator's start value y keeps it in place; for
        // example, y 300 and an s60 of 180 px move it from 300 to 120.
        view.setY(y);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        label = view;

        float rise = container.getResources().getDimensionPixelSize(R.dimen.s60);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", y, y - rise),
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
        set.setDuration(DURATION);
        // AnimatorSet.cancel also ends the set, so this listener removes the view on a release as
        // well as on a normal finish.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.removeView(view);
                // A newer flight may already own label, so only this flight's own view clears it.
                if (label == view) {
                    label = null;
                }
            }
        });
        if (listener != null) {
            // Added after the removal listener, so the caller's onAnimationEnd runs once the label
            // is gone, and it also runs when release cancels.
            set.addListener(listener);
        }
        animator = set;
        set.start();
    }

    /**
     * Stops the flight and takes the label away; safe to call more than once.
     */
    public void release() {
        if (animator != null) {
            // Cleared before cancel, because cancel runs the end listeners at once.
            AnimatorSet running = animator;
            animator = null;
            running.cancel();
        }
        if (label != null) {
            container.removeView(label);
            label = null;
        }
    }
}
