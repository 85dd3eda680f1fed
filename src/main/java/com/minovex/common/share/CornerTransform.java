/*
 * Draws a Glide input into a pooled bitmap in three steps: center-crop it to the target size,
 * paint it through a shader clipped to a rounded rectangle, then optionally stroke a border.
 * equals, hashCode and the disk cache key all use radius and border colour. Glide therefore treats
 * instances with different settings as different cache entries.
 */
package com.minovex.common.share;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that center-crops and rounds the corners. A border colour of -1 means no
 * border.
 */
public class CornerTransform extends BitmapTransformation {
    private static final String ID = "com.minovex.common.share.CornerTransform";
    private final float radius;
    private final int borderColor;

    public CornerTransform(float radius, int borderColor) {
        this.radius = radius;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // A fresh ARGB_8888 bitmap leaves transparent pixels outside the rounded corners, even
        // when the crop has no alpha.
        Bitmap result = pool.get(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP matters only at the edges; the rect matches the crop exactly, so the shader draws
        // the crop pixel for pixel.
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, cropped.getWidth(), cropped.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        // As an ARGB int, -1 is also opaque white, so white cannot be used as a border colour.
        if (borderColor != -1) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(1);
            border.setColor(borderColor);
            canvas.drawRoundRect(rect, radius, radius, border);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CornerTransform)) {
            return false;
        }
        CornerTransform other = (CornerTransform) o;
        return other.radius == radius && other.borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + Float.floatToIntBits(radius) * 17 + borderColor;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key string joins ID, radius and colour; for example, radius 8.0 and colour -1 give
        // ID followed by 8.0_-1.
        messageDigest.update((ID + radius + "_" + borderColor).getBytes(StandardCharsets.UTF_8));
    }
}
