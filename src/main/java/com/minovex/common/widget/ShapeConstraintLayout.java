package com.minovex.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.paintitfunny.colorbynumber.R;

/**
 * Constraint layout drawn as a card with s12 rounded corners in its background colour.
 */
public class ShapeConstraintLayout extends ConstraintLayout {

    public ShapeConstraintLayout(Context context) {
        super(context);
    }

    public ShapeConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ShapeButton.ShapeBackgrounds.round(this, getResources().getDimension(R.dimen.s12));
    }
}
