package com.minovex.common.share;

import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;

/**
 * Small Glide helpers for popups: show an image url in a view, or fetch it into the cache ahead of
 * showing it.
 */
public class ImageLoader {

    public static void load(ImageView imageView, String url) {
        Glide.with(imageView).load(url).into(imageView);
    }

    /**
     * Downloads into Glide's caches; the listener hears whether it worked.
     */
    @SuppressWarnings("unchecked")
    public static void preload(FragmentActivity activity, String url, RequestListener listener) {
        Glide.with(activity).load(url).listener(listener).preload();
    }
}
