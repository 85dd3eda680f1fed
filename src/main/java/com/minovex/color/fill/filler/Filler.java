package com.minovex.color.fill.filler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.minovex.color.fill.FillColorImageView;

/**
 * Draws the page background under the edited layer for pictures in the new style, whose
 * unfilled areas are transparent in the layer.
 */
public class Filler {

    private final FillColorImageView view;
    private final Paint bgPaint = new Paint();
    private final RectF rect = new RectF();

    public Filler(FillColorImageView view, int bgColor) {
        this.view = view;
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The Java filler runs everywhere.
     */
    public static boolean isSupported() {
        return true;
    }

    public void draw(Canvas canvas, Matrix matrix, Paint paint, boolean fastTransform, float centerPosX, float startPosY) {
        Bitmap layer = view.getEditedBitmap();
        if (layer == null || layer.isRecycled()) {
            return;
        }
        rect.set(0, 0, layer.getWidth(), layer.getHeight());
        int count = canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rect, bgPaint);
        canvas.restoreToCount(count);
    }
}
