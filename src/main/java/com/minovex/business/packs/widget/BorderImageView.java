/*
 * An image view that draws its image first and then strokes a rectangle of the chosen colour and
 * width along its inner edges, only while the width is above zero.
 */
package com.minovex.business.packs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with an optional border drawn inside its edges. setBorder(0, 0) removes it.
 */
public class BorderImageView extends AppCompatImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke style only, so the rectangle is an outline and never fills over the image.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorder(int color, int width) {
        borderPaint.setColor(color);
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderWidth > 0) {
            // A stroke is centred on its path, so the rectangle is inset by half the width to keep
            // the whole border inside the view. For example, width 8 puts the path 4 px in, and
            // the border covers the outer 8 px.
            float half = borderWidth / 2f;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }
}
