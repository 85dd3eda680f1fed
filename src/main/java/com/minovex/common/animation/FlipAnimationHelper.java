/*
 * Plays a two-stage flip between views. The first half runs with acceleration, and its end
 * listener swaps which views are visible and starts the decelerating second half. When the second
 * half ends, the callback runs. Each half lasts the given duration, so the whole flip takes twice
 * that. flip swaps two single views, while flipGroups swaps two arrays of views and plays both
 * halves on one view.
 */
package com.minovex.common.animation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.paintitfunny.colorbynumber.R;

public class FlipAnimationHelper {


    public static void flip(Activity context, View fromView, View toView, long duration, Runnable runnable) {
        // Resets to the starting state, so the flip always goes from fromView to toView whatever
        // was visible before.
        fromView.setVisibility(View.VISIBLE);
        toView.setVisibility(View.GONE);

        // Each half loads its own resource and then overrides its duration and interpolator, which
        // makes the turn slow at both ends and fastest at the midpoint.
        Animation firstHalf = AnimationUtils.loadAnimation(context, R.anim.anim_flip_y_1);
        firstHalf.setDuration(duration);
        firstHalf.setInterpolator(new AccelerateInterpolator(1.5f));

        Animation secondHalf = AnimationUtils.loadAnimation(context, R.anim.anim_flip_y_2);
        secondHalf.setInterpolator(new DecelerateInterpolator(1.5f));
        secondHalf.setDuration(duration);


        firstHalf.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
                // The second half plays on toView, which has just become visible.
                toView.startAnimation(secondHalf);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fromView.startAnimation(firstHalf);

        // This listener is attached before firstHalf can end, because the animation only starts on a
        // later frame.
        secondHalf.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
               // Called without a null check, so callers must pass a runnable.
               runnable.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    /**
     * fromView runs both halves and must stay visible, so it should not be one of the fromViews,
     * which are hidden when the first half ends.
     */
    public static void flipGroups(Context context, View fromView, View[] fromViews, View[] toViews, long duration, Runnable runnable) {
        setViewsVisibility(fromViews, View.VISIBLE);
        setViewsVisibility(toViews, View.GONE);

        Animation firstHalf = AnimationUtils.loadAnimation(context, R.anim.anim_flip_y_1);
        firstHalf.setDuration(duration);
        firstHalf.setInterpolator(new AccelerateInterpolator(1.5f));

        Animation secondHalf = AnimationUtils.loadAnimation(context, R.anim.anim_flip_y_2);
        secondHalf.setInterpolator(new DecelerateInterpolator(1.5f));
        secondHalf.setDuration(duration);


        firstHalf.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setViewsVisibility(fromViews, View.GONE);
                setViewsVisibility(toViews, View.VISIBLE);
                // Unlike flip, the same view plays the second half, so the groups swap at the
                // midpoint of one continuous turn.
                fromView.startAnimation(secondHalf);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fromView.startAnimation(firstHalf);

        secondHalf.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runnable.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    // 批量设置View的显示状态
    private static void setViewsVisibility(View[] views, int vis) {
        // Neither the array nor its entries may be null.
        for (View view : views) {
            view.setVisibility(vis);
        }
    }
}
