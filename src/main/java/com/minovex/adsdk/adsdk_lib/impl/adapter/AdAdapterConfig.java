/*
 * Holds a banner's size for one network. init records the size type, then calls initAdSize and
 * initSize in that order, and subclasses fill the width, height and pixel fields there. getWidth
 * and getHeight read those fields back in pixels.
 */
package com.minovex.adsdk.adsdk_lib.impl.adapter;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Banner size of a network. Subclasses give the network's size object (getAdSize) and work out the
 * pixel size in initAdSize / initSize; init runs both.
 */
public class AdAdapterConfig implements AdPlatformAdapter {
    /** Size types of init: a standard banner or a large one. */
    public static final int SIZE_BANNER = 0;
    public static final int SIZE_LARGE = 1;

    protected final Context context;
    protected float width;
    protected float height;
    protected int maxWidth;
    protected float maxWidthDp;
    protected int heightPx;
    protected int heightDp;
    /** The size type of the last init: SIZE_BANNER or SIZE_LARGE. */
    protected int sizeType = SIZE_BANNER;

    public AdAdapterConfig(Context context) {
        this.context = context;
    }

    public void init(Context context, int sizeType) {
        this.sizeType = sizeType;
        initAdSize(context, sizeType);
        initSize(context, sizeType);
    }

    public void initAdSize(Context context, int sizeType) {
    }

    public void initSize(Context context, int sizeType) {
    }

    /**
     * The network's own size object; null when the network has none.
     */
    public Object getAdSize() {
        return null;
    }

    public Object getSize() {
        return getAdSize();
    }

    @Override
    public float getWidth() {
        // A width not above zero falls back to maxWidth, so a subclass may set only the maximum
        // width.
        return width > 0 ? width : maxWidth;
    }

    @Override
    public float getHeight() {
        // Likewise, a height not above zero falls back to heightPx.
        return height > 0 ? height : heightPx;
    }

    /**
     * Screen width in pixels.
     */
    protected float getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    protected int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 50 dp at density 2.75 is 137.5, giving 138.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    protected int toPx(Context context, int dp) {
        return dpToPx(context, dp);
    }
}
