package com.minovex.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

/**
 * Loading indicator that plays the GIF given as its source; the animation is paused while the view
 * is hidden.
 */
public class FixedGifProgressBar extends GifImageView {

    public FixedGifProgressBar(Context context) {
        super(context);
    }

    public FixedGifProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(android.view.View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (getDrawable() instanceof pl.droidsonroids.gif.GifDrawable) {
            pl.droidsonroids.gif.GifDrawable gif = (pl.droidsonroids.gif.GifDrawable) getDrawable();
            if (visibility == VISIBLE && isShown()) {
                gif.start();
            } else {
                gif.stop();
            }
        }
    }
}
