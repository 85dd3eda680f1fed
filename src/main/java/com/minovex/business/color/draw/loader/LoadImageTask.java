/*
 * The finish page implements FillListener's four own methods (isAlive, getFillView, onLoadFailed,
 * onFillDataLoaded), and its default methods turn the base task's calls into them: canRender asks
 * isAlive, onImageReady goes to onFillDataLoaded and onError goes to onLoadFailed. Loading itself,
 * and the use of the bitmap holders, stay in ColorImageLoadTask.
 */
package com.minovex.business.color.draw.loader;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.minovex.business.color.draw.dialog.ColorImageLoadTask;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.data.model.source.ColorFillData;
import com.minovex.library.base.BitmapHolder;

/**
 * {@link ColorImageLoadTask} for the finish page, which listens with the names of
 * {@link FillListener}.
 */
public class LoadImageTask extends ColorImageLoadTask {

    public interface FillListener extends ColorImageLoadListener {
        boolean isAlive();

        FillColorImageView getFillView();

        void onLoadFailed();

        void onFillDataLoaded(ColorFillData data, @Nullable Bitmap coloredBitmap);

        @Override
        default boolean canRender() {
            return isAlive();
        }

        @Override
        default void onImageReady(ColorFillData data, @Nullable Bitmap coloredBitmap) {
            onFillDataLoaded(data, coloredBitmap);
        }

        @Override
        default void onError() {
            onLoadFailed();
        }
    }

    public LoadImageTask(FillListener listener, String imageId, int colorType, int sizeType, boolean usePdf) {
        super(listener, imageId, colorType, sizeType, usePdf);
    }

    public void setBitmapRefs(BitmapHolder origin, BitmapHolder colored, BitmapHolder idle) {
        // Only forwards the three holders to the inherited setBitmaps, keeping their order:
        // origin, colored, idle.
        setBitmaps(origin, colored, idle);
    }
}
