/*
 * Draws a numbered colour swatch in layers: a filled circle, a thin border when the fill is light,
 * a bitmap shared by every instance, the number, a progress ring and the leading part of a stroked
 * path. setNumber must run first, because draw does nothing while no text is set. setNumber also
 * picks the text colour and the border from the fill's brightness. The single Paint is reset
 * before each layer so that style and stroke width don't carry over. Setters only store values and
 * request no redraw.
 */
package com.minovex.color.fill.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NumberCircleDrawable extends Drawable {


    private static final int borderColor = Color.parseColor("#e1e1e1");

    /**
     * This field is static, so setBitmap on any instance changes the image that every instance
     * draws, and recycleBitmap clears it for all of them.
     */
    private static Bitmap sharedBitmap;
    private float textWidth;
    private float textVerticalOffset;
    private int fillColor;
    private int textColor;
    private boolean showBorder;
    private String text;

    private final int radius;


    private final int progressRadius;
    private final int textSize;
    private float progress;
    private final int progressColor;
    private boolean showProgress;
    private final int strokeColor;
    private final int strokeWidth;
    private RectF arcRect = new RectF();

    private boolean showText;
    private int alpha = 255;
    private ColorFilter colorFilter;
    private final Paint paint = new Paint();

    private boolean showPath;
    private float pathProgress;
    private final Path path;
    private PathMeasure pathMeasure;
    private Path segmentPath = new Path();
    private final int pathStrokeWidth;

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public static class DrawParams {
        public int textSize;
        public int radius;
        public int progressColor;
        public int strokeColor;
        public int strokeWidth;
        public Path path;
        public int pathStrokeWidth;

    }

    public NumberCircleDrawable(DrawParams params) {
        this.textSize = params.textSize;
        this.radius = params.radius;
        this.progressColor = params.progressColor;
        this.strokeColor = params.strokeColor;
        this.strokeWidth = params.strokeWidth;
        this.path = params.path;
        pathStrokeWidth = params.pathStrokeWidth;

        // Moves the ring out by half its stroke so that the stroke, centred on this radius, sits
        // mostly outside the fill. For example, radius 40 and stroke 5 give 42, because integer
        // division drops the half pixel.
        progressRadius = radius + (strokeWidth / 2);
        pathMeasure = new PathMeasure(path, false);
    }


    public void setNumber(int number, int fillColor) {
        text = String.valueOf(number);
        this.fillColor = fillColor;

        resetPaint();

        paint.setTextSize(textSize);
        textWidth = paint.measureText(text);
        // Ascent is negative, so this sum is negative. Subtracting half of it from the centre
        // lowers the baseline so the glyphs sit vertically centred.
        textVerticalOffset = paint.descent() + paint.ascent();

        // Both choices use the same weighted brightness. Yellow (255,255,0) scores 229 and gets
        // dark text plus a border. Red (255,0,0) scores 76 and gets white text and no border.
        textColor = contrastColor(fillColor);
        showBorder = isLightColor(fillColor);
    }


    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public void setShowPath(boolean showPath) {
        this.showPath = showPath;
    }

    public void setPathProgress(float pathProgress) {
        this.pathProgress = pathProgress;
    }

    /**
     * Clears every earlier setting, then restores antialiasing and dithering together with the
     * stored alpha and colour filter; this is how setAlpha and setColorFilter take effect.
     */
    private void resetPaint() {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAlpha(alpha);
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (text == null) {
            return;
        }
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        // The division is done on integers before the float conversion, so a canvas 51 wide gives
        // a centre of 25, not 25.5.
        float cx = canvasWidth / 2;
        float cy = canvasHeight / 2;

        resetPaint();

        // draw circle
        paint.setColor(fillColor);
        canvas.drawCircle(cx, cy, radius, paint);

        if (showBorder) {
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            // A 2-pixel stroke centred one pixel inside the radius covers the band from radius
            // minus 2 up to radius, so the border stays within the fill.
            canvas.drawCircle(cx, cy, radius - 1, paint);

        }

        if (sharedBitmap != null) {
            float left = cx - sharedBitmap.getWidth() / 2f;
            float top = cy - sharedBitmap.getHeight() / 2f;
            canvas.drawBitmap(sharedBitmap, left, top, paint);

        }

        //draw text
        if (showText) {
            float x = cx - textWidth / 2 - 1;
            float y = cy - textVerticalOffset / 2;
            resetPaint();

            paint.setTextSize(textSize);
            paint.setColor(textColor);
            canvas.drawText(text, x, y, paint);
        }


        //draw progress bar
        if (showProgress) {
            resetPaint();
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);

            canvas.drawCircle(cx, cy, progressRadius, paint);


            // Zero or negative progress leaves only the track.
            if (progress > 0) {

                arcRect.set(
                        canvasWidth / 2 - progressRadius,
                        canvasHeight / 2 - progressRadius,
                        canvasWidth / 2 + progressRadius,
                        canvasHeight / 2 + progressRadius);


                paint.setColor(progressColor);
                paint.setStrokeCap(Paint.Cap.BUTT);
                // Angle 0 points right and sweeps run clockwise, so -91 starts just before the
                // top. Progress is a fraction of a full turn: 0.25 sweeps 90 degrees and ends at
                // -1. BUTT caps stop the ends from extending past those angles.
                canvas.drawArc(arcRect, -90 - 1, progress * 360, false, paint);

                paint.setColor(Color.RED);
                paint.setStrokeWidth(2);
            }
        }

        if (showPath) {
            segmentPath.reset();
            // For example, a 200-unit path at pathProgress 0.5 draws its first 100 units. Passing
            // true makes the segment start with a move rather than a line.
            float stop = pathMeasure.getLength() * pathProgress;
            pathMeasure.getSegment(0, stop, segmentPath, true);
            resetPaint();
            paint.setColor(textColor);
            paint.setStrokeWidth(pathStrokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(segmentPath, paint);
        }
    }


    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }


    /**
     * Computes a 0 to 255 brightness weighted toward green. Above 160 it returns #232323;
     * otherwise it returns white.
     */
    private static int contrastColor(int color) {


        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        double luminance = (0.3 * r + 0.6 * g + 0.1 * b);

        if ((int) luminance > 160) {
            return Color.parseColor("#232323");
        } else {
            return Color.WHITE;
        }
    }


    /**
     * Uses the same score as contrastColor with a higher cut of 210, so every fill that gets a
     * border also gets the #232323 text.
     */
    private static boolean isLightColor(int color) {

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        double luminance = (0.3 * r + 0.6 * g + 0.1 * b);

        return (int) luminance > 210;
    }

    public static void recycleBitmap() {
        if (!isBitmapRecycled()) {
            sharedBitmap.recycle();
            sharedBitmap = null;
        }

    }

    public static boolean isBitmapRecycled() {
        return sharedBitmap == null || sharedBitmap.isRecycled();
    }

    public void setBitmap(Bitmap bitmap) {
        sharedBitmap = bitmap;

    }

}
