/*
 * Measures an image view so its height follows the width it was given, scaled by the drawable's
 * intrinsic height over its width. Disabling the view also fades it to half alpha.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose height follows its width in the aspect ratio of its picture; a disabled view is
 * drawn half transparent.
 */
public class RatioImageView extends AppCompatImageView {

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable d = getDrawable();
        int width = getMeasuredWidth();
        // Without a drawable of positive intrinsic size, or with a zero width, the size from
        // super.onMeasure stands.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && width > 0) {
            // For example, a width of 300 with a 400x200 drawable gives round(300 * 200 / 400) =
            // 150, whatever the parent's height spec says.
            int height = Math.round(width * (float) d.getIntrinsicHeight() / d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
