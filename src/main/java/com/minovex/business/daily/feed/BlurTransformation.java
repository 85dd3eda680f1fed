/*
 * A Glide bitmap transformation that draws the source into a smaller pooled bitmap, then blurs it
 * with RenderScript three times at the configured radius. If RenderScript throws, FastBlur runs
 * instead. The result is wrapped in a BitmapResource tied to the same bitmap pool. The outWidth
 * and outHeight values are passed along, but the output size comes only from the source size and
 * sampling.
 */
package com.minovex.business.daily.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.RSRuntimeException;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.minovex.common.share.RenderScriptBlur;

import java.security.MessageDigest;

/**
 * 毛玻璃变换
 */
public class BlurTransformation implements Transformation<Bitmap> {

    private static int DEFAULT_RADIUS = 25;
    private static int DEFAULT_SAMPLING = 1;

    private Context appContext;
    private BitmapPool bitmapPool;
    private int radius;
    private int sampling;

    /**
     * Uses Glide's shared bitmap pool and a sampling of 1, so the blur runs at the full source
     * size.
     */
    public BlurTransformation(Context context, int radius) {
        this(context, Glide.get(context).getBitmapPool(), radius, DEFAULT_SAMPLING);
    }

    public BlurTransformation(Context context, BitmapPool pool, int radius, int sampling) {
        // Keeps the application context rather than the caller's context, so the transformation
        // does not hold on to an activity.
        appContext = context.getApplicationContext();
        bitmapPool = pool;
        this.radius = radius;
        this.sampling = sampling;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        return blur(resource, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }



    /**
     * 模糊
     */
    private Resource<Bitmap> blur(Resource<Bitmap> resource, int outWidth, int outHeight) {

        Bitmap source = resource.get();

        // Sampling must be at least 1, because zero makes this integer division throw. For
        // example, a 400x300 source with sampling 2 gives a 200x150 target.
        int scaledWidth = source.getWidth() / sampling;
        int scaledHeight = source.getHeight() / sampling;

        Bitmap bitmap = bitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Scales the canvas by 1/sampling (0.5 in that example), so the whole source fits into the
        // smaller bitmap.
        canvas.scale(1 / (float)sampling, 1 / (float)sampling);
        
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscaled pixels before the blur passes.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);

        Bitmap tmpBmp;
        try {
            // Each pass takes the previous pass's output as its input, so three passes stack the
            // blur strength, and the third result becomes the final bitmap.
            bitmap = RenderScriptBlur.blur(appContext, bitmap, radius);
            bitmap = RenderScriptBlur.blur(appContext, bitmap, radius);
            tmpBmp = RenderScriptBlur.blur(appContext, bitmap, radius);
        } catch (RSRuntimeException e) {
            // If RenderScript throws, bitmap holds whichever passes already finished, and FastBlur
            // runs once on it instead.
            tmpBmp= jp.wasabeef.glide.transformations.internal.FastBlur.blur(bitmap, radius, true);
        }

        // The final bitmap is handed back through the pool, so Glide can return it to the pool
        // when the resource is released.
        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(tmpBmp, bitmapPool);
    }
}
