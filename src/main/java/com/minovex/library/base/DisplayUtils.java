/*
 * Thin wrappers over the DisplayMetrics of the given context's resources, so the results follow
 * that context's configuration.
 */
package com.minovex.library.base;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen size and dp conversion, read from the context's resources (so they follow the current
 * orientation).
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp to whole pixels, rounded: 10dp at density 2.625 gives 26.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // applyDimension multiplies dp by metrics.density, and Math.round rounds half up: 3dp at
        // density 1.5 is 4.5, which gives 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, dp);
    }
}
