/*
 * Loads activity images into ImageViews through Glide-based helpers. URLs ending in ".gif"
 * (case-sensitive) are played as animated GIFs over a stretched placeholder, and everything else,
 * including null or empty URLs, goes to the shared load helper. Finish labels load as a square at
 * immediate priority with one default drawable.
 */
package com.minovex.business.activities;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Priority;
import com.minovex.ImageLoader;
import com.minovex.common.loader.ImageLoadHelper;
import com.paintitfunny.colorbynumber.R;

public class ActivityImageLoader {
    /**
     * Returns null in both branches, so no disposable is handed back for either load path.
     */
    public static io.reactivex.disposables.Disposable loadImage(ImageView imageView, String url, @DrawableRes int holderRes) {
        if (!TextUtils.isEmpty(url) && url.endsWith(".gif")) {
            imageView.setImageResource(holderRes);
            // FIT_XY stretches the placeholder and the GIF frames to the view bounds.
            imageView.setScaleType(ScaleType.FIT_XY);
            ImageLoader.withCustom(imageView.getContext()).asGif().load(url).into(imageView);
            return null;
        } else {
            ImageLoadHelper.load(imageView, url, holderRes);
            return null;
        }
    }

    public static void loadFinishLabel(ImageView view, String path) {
        // Width and height both come from the same dimension, so the label is decoded square.
        int w = view.getResources().getDimensionPixelSize(R.dimen.s26);
        int h = w;
        ImageLoader.with(view)
                    .load(path)
                    .priority(Priority.IMMEDIATE)
                    .override(w, h)
                    .placeholder(R.drawable.ic_activities_def_finish_label)
                    .error(R.drawable.ic_activities_def_finish_label)
                    .into(view);
    }
}
