/*
 * Keeps an ALPHA_8 mask the size of the edited layer and draws it through a paint in the
 * background color, so the color lands only where the mask is opaque. newCover must run before
 * draw. draw does nothing until a cover exists, or while the view's edited bitmap is missing or
 * recycled.
 */
package com.minovex.color.fill.filler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.minovex.color.fill.FillColorImageView;

/**
 * Draws the page background under the edited layer for pictures in the new style, whose
 * unfilled areas are transparent in the layer. The background leaves out the regions the machine
 * highlights, so the view's texture, drawn under it, shows there.
 */
public class Filler {

    private final FillColorImageView view;
    /**
     * When an ALPHA_8 bitmap is drawn, the pixels come from this paint's color and the mask
     * supplies only the alpha.
     */
    private final Paint bgPaint = new Paint();
    /** where the background covers the picture (alpha); the machine clears the highlighted regions */
    private Bitmap cover;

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

    /**
     * A new cover of the layer's size, covering it all; the machine makes it with its layer.
     */
    public Bitmap newCover(int width, int height) {
        cover = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        // Erasing to black sets full alpha in an ALPHA_8 bitmap, so a new cover lets the
        // background show everywhere.
        cover.eraseColor(Color.BLACK);
        return cover;
    }

    public void draw(Canvas canvas, Matrix matrix, Paint paint, boolean fastTransform, float centerPosX, float startPosY) {
        Bitmap layer = view.getEditedBitmap();
        if (layer == null || layer.isRecycled() || cover == null) {
            return;
        }
        // Uses the same matrix as the layer, so the mask lines up with it pixel for pixel; the
        // other arguments are not used.
        canvas.drawBitmap(cover, matrix, bgPaint);
    }
}
