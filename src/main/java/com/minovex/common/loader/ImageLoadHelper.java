/*
 * Wraps a Glide request for one ImageView. A null or empty url clears any pending request and
 * shows the holder directly; otherwise the holder covers both loading and failure.
 */
package com.minovex.common.loader;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;

/**
 * Loads a still image url into a view with a placeholder that also stands for a failed or empty
 * url. A holder of 0 means none.
 */
public class ImageLoadHelper {

    public static void load(ImageView imageView, String url, @DrawableRes int holderRes) {
        if (TextUtils.isEmpty(url)) {
            // Clearing first stops an earlier request for this view from finishing later and
            // replacing the holder.
            Glide.with(imageView).clear(imageView);
            if (holderRes != 0) {
                imageView.setImageResource(holderRes);
            } else {
                imageView.setImageDrawable(null);
            }
            return;
        }
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(imageView).load(url);
        if (holderRes != 0) {
            request = request.placeholder(holderRes).error(holderRes);
        }
        request.into(imageView);
    }
}
