/*
 * Draws the image first and then, when visible and above zero, an arc over it. setProgress stores
 * the state and invalidates, and onDraw reads it.
 */
package com.minovex.business.color.tips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The hint icon with a ring around it showing how far the next free hint has come (0 to 1).
 */
public class ProgressExIV extends AppCompatImageView {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private float progressPercent;
    private boolean ringVisible;

    public ProgressExIV(Context context) {
        this(context, null);
    }

    public ProgressExIV(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#FFC107"));
        // Three density-independent pixels, which is 9 px on a density 3 screen.
        ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
    }

    public float getProgressPercent() {
        return progressPercent;
    }

    /** Shows the ring at {@code percent} of 100 (clamped), or hides it. */
    public void setProgress(boolean visible, int percent) {
        ringVisible = visible;
        // Clamped to 0..100 and then stored as a fraction: 45 gives 0.45, 150 gives 1.0, and -5
        // gives 0.
        progressPercent = Math.max(0, Math.min(100, percent)) / 100f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ringVisible || progressPercent <= 0) {
            return;
        }
        // Insetting by half the stroke width keeps the stroke inside the view bounds.
        float inset = ringPaint.getStrokeWidth() / 2;
        ringRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Starts at -90 degrees, the top, and sweeps clockwise: 0.45 gives 162 degrees.
        canvas.drawArc(ringRect, -90, 360 * progressPercent, false, ringPaint);
    }
}
