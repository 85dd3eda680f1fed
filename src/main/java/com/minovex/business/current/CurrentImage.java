/*
 * A process-wide singleton holds one picture id, and static factories build the view animations.
 * Whoever opens a picture sets the id, and a list reads it, usually with clear true, so that only
 * the first reader acts on it. The id accessors synchronize on the single instance, so a set and a
 * take on different threads never interleave. The animator factories share no state: each call
 * builds a new Animator that the caller must start. Several of them change the view's alpha or
 * visibility at once, before the animation runs.
 */
package com.minovex.business.current;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * The picture the user is on: the id of the picture last opened for colouring (so a list can
 * find its cell again and play the return animation on it), and the animations played on that
 * cell and on the finish pages.
 */
public class CurrentImage {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final CurrentImage INSTANCE = new CurrentImage();

    /**
     * Null when nothing is pending, and again after a read with clear set to true.
     */
    private String imageId;

    private CurrentImage() {
    }

    public static CurrentImage getInstance() {
        return INSTANCE;
    }

    /**
     * The current id; with {@code clear} it is taken (read once, then cleared).
     */
    public synchronized String getImageId(boolean clear) {
        // Reading and clearing happen in one synchronized call, so two takers never get the same
        // id: the first receives it and the second receives null.
        String id = imageId;
        if (clear) {
            imageId = null;
        }
        return id;
    }

    public synchronized void setImageId(String id) {
        imageId = id;
    }

    /**
     * Alias of getImageId, with the same take-once behaviour when clear is true.
     */
    public String getCurrentId(boolean clear) {
        return getImageId(clear);
    }

    /**
     * Another alias of getImageId.
     */
    public String getId(boolean clear) {
        return getImageId(clear);
    }

    /**
     * Alias of setImageId; a later set replaces an id that has not been taken yet.
     */
    public void setCurrentId(String id) {
        setImageId(id);
    }

    /**
     * Another alias of setImageId.
     */
    public void setCurrent(String id) {
        setImageId(id);
    }

    // ------------------------------------------------------------------ animations

    /** The cell returned to: it grows a little past its size and settles back. */
    public static Animator createEnterAnimator(Context context, View view, long duration) {
        // Scale rises from 0.8 and alpha from 0.3 to 1. The overshoot interpolator carries the
        // scale past 1 before it settles, which gives the grow-and-settle effect.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.3f, 1f));
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(duration);
        return animator;
    }

    /** A cell that hints to be tapped: it pulses twice. */
    public static Animator createHintAnimators(Context context, View view, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.08f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.08f, 1f));
        // A repeat count of 1 plays the 1→1.08→1 pulse twice, so the total time is twice the
        // duration: 300 ms gives 600 ms.
        animator.setRepeatCount(1);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        return animator;
    }

    /** A view revealed from nothing: it fades and grows in. */
    public static Animator createRevealAnimator(Context context, View view, int duration) {
        // Delegates to createShowAnimator, so it also sets the view's alpha to 0 straight away.
        return createShowAnimator(context, view, duration);
    }

    public static Animator createShowAnimator(Context context, View view, int duration) {
        // Alpha is set to 0 at once so the view does not show at full opacity in the gap before
        // the animator starts.
        view.setAlpha(0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f, 1f));
        animator.setDuration(duration);
        return animator;
    }

    public static Animator createAnimator(Context context, View view, long duration) {
        // Casts the long duration to int before delegating to createShowAnimator.
        return createShowAnimator(context, view, (int) duration);
    }

    /** A view that fades in. */
    public static Animator fadeIn(Context context, View view, int duration) {
        // The view is made visible only after its alpha is 0, so it appears transparent and waits
        // for the fade.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        animator.setDuration(duration);
        return animator;
    }

    /** A light sweeping over the finished picture: it turns once while fading in and out. */
    public static Animator createLightAnimator(Context context, View view, long duration) {
        view.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        // One full turn and an alpha curve of 0→1→0 run together, so the light is brightest
        // halfway through the turn.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f, 0f);
        set.playTogether(rotate, alpha);
        // The set's duration overrides the durations of both child animators, so they start and
        // end together.
        set.setDuration(duration);
        return set;
    }
}
