/*
 * Provides a fade-in that animates the view's alpha property. A start listener sets the starting
 * alpha and makes the view visible, but only once the set actually starts.
 */
package com.minovex.library.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

/**
 * Ready-made view animations. The caller adds listeners and starts the returned set.
 */
public final class AnimatorHelper {

    private AnimatorHelper() {
    }

    /**
     * Shows the view and fades it from fromAlpha to fully opaque over duration ms.
     */
    public static AnimatorSet fadeIn(ImageView view, float fromAlpha, int duration) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, 1f));
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha is set before visibility, so the view never shows at its old alpha.
                // Because this runs at start, a start delay leaves the view untouched until the
                // set begins.
                view.setAlpha(fromAlpha);
                view.setVisibility(View.VISIBLE);
            }
        });
        return set;
    }
}
