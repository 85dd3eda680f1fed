package com.minovex.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text button with fully rounded ends: a plain colour background is redrawn as a pill of that
 * colour.
 */
public class ShapeButton extends AppCompatTextView {

    public ShapeButton(Context context) {
        super(context);
    }

    public ShapeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ShapeBackgrounds.round(this, h / 2f);
    }

    /**
     * Shared by the shape views: replaces a plain colour background by a rounded one of the same
     * colour, or changes the radius of one made before.
     */
    static class ShapeBackgrounds {
        static void round(android.view.View view, float radius) {
            Drawable bg = view.getBackground();
            if (bg instanceof ColorDrawable) {
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(((ColorDrawable) bg).getColor());
                shape.setCornerRadius(radius);
                view.setBackground(shape);
            } else if (bg instanceof GradientDrawable) {
                ((GradientDrawable) bg.mutate()).setCornerRadius(radius);
            }
        }
    }
}
