/*
 * Converts dp to pixels; dp2px is an alias for dpToPx.
 */
package com.minovex.common.share;

import android.content.Context;

/**
 * dp to pixel conversion, rounded to the nearest pixel.
 */
public class DimenUtil {

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 3 dp at density 2.75 is 8.25, giving 8 px.
        return Math.round(dp * density);
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, dp);
    }
}
