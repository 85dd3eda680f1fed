/*
 * Builds the fly-out used when a list item is removed: a short dip with a squash, a rise by a
 * fixed dimension, then a hold while fading. createAnimator returns an unstarted 0-to-1
 * ValueAnimator. Its update listener fills one reused TransformState through applyFrame and copies
 * its scale, translation and alpha onto the view. The caller sets the duration and starts it.
 * Phases split on the animated value, which follows the animator's interpolator rather than
 * elapsed time.
 */
package com.minovex.business.color.widget;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.paintitfunny.colorbynumber.R;

public class RemoveAnimator {

    private float startTranslateY;//第一阶段目标值

    private float endTranslateY;//第二阶段目标值

    private float halfWidth;

    private float arcHeight;

    private float itemHeight;

    private final View targetView;
    private final View parentView;

    private float parentHeight;

    public RemoveAnimator(View targetView, RecyclerView parentView) {
        this.targetView = targetView;
        this.parentView = parentView;
        startTranslateY = targetView.getResources().getDimensionPixelSize(R.dimen.cs_remove_translate_y1);
        endTranslateY = targetView.getResources().getDimensionPixelSize(R.dimen.cs_remove_translate_y2);
        computeSizes();
    }

    private void computeSizes() {
        parentHeight = parentView.getHeight();
        halfWidth = 0.5f * targetView.getWidth();
        arcHeight = 0.8f * parentHeight;
        itemHeight = targetView.getHeight();
    }

    public ValueAnimator createAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        final TransformState state = new TransformState();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                applyFrame(progress, state);
                targetView.setScaleX(state.scaleX);
                targetView.setScaleY(state.scaleY);
                targetView.setTranslationY(state.translationY);
                targetView.setAlpha(state.alpha);

            }
        });
        return animator;
    }

    /**
     * Phase one: a falls from 1 to 0, so the item sinks to startTranslateY and is halfway at
     * progress 1/6. Meanwhile sin(1.6π·progress) peaks near 0.31, widening scaleX to 1.1 and
     * flattening scaleY to 0.95. Phase two: a rises from 0 to 1, lifting the item to minus
     * endTranslateY by 0.75. Phase three: alpha falls from 1 to 0.4 by the end.
     */
    private void applyFrame(float progress, TransformState state) {
        float scaleX;
        float scaleY;
        float alpha = 1f;
        float translationY;
        if (progress <= 1 / 3f) {
            //第一阶段：收缩向下
            float a = (1 / 3f - progress) * 3;
            translationY = startTranslateY * (1 - a);
            float scale = (float) Math.sin(2.0 * Math.PI * 0.8 * progress);
            scaleY = 1 - 0.05f * scale;
            scaleX = 1 + 0.1f * scale;
        } else if (progress <= 0.75f) {
            //第二阶段：向上飞出, y坐标
            float a = (progress - 1 / 3f) * 2.4f;
            translationY = -1 * endTranslateY * a;
            float scale = (float) Math.sin(2.0 * Math.PI * 0.8 * progress);
            scaleY = 1 - 0.03f * scale;
            scaleX = 1 + 0.03f * scale;
        } else {
            //第三阶段：保持位置和比例，逐渐变透明
            float a = (progress - 0.75f) * 4;
            translationY = -1 * endTranslateY;
            alpha = 1 - a * 0.6f;
            scaleX = 0.97f;
            scaleY = 1.03f;
        }
        float translateY = parentHeight + translationY;

        state.scaleX = scaleX;
        state.scaleY = scaleY;
        state.translationY = translationY;
        state.bottom = translateY;
        state.alpha = alpha;
    }

    /**
     * One instance per animator, overwritten every frame.
     */
    static class TransformState {
        float scaleX;
        float scaleY;
        float translationY;
        float bottom;
        float alpha;
    }

}
