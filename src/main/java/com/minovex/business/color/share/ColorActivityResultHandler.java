/*
 * Stateless: it routes a result to the helper the page registered, if there is one.
 */
package com.minovex.business.color.share;

import android.app.Activity;
import android.content.Intent;

/**
 * The activity results of the finish and preview pages: the wallpaper picker opened by the page's
 * {@link QuotesShareHelper} reports back here. Other results are left to the page.
 */
public class ColorActivityResultHandler {
    private ColorActivityResultHandler() {
    }

    /** True when the result was one of the wallpaper picker. */
    public static boolean handle(Activity activity, int requestCode, int resultCode, Intent data) {
        // There is no helper when the page never made one or released it; the answer is then false
        // and the page handles the result itself.
        QuotesShareHelper helper = QuotesShareHelper.of(activity);
        return helper != null && helper.onActivityResult(requestCode, resultCode);
    }

    public static boolean handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return handle(activity, requestCode, resultCode, data);
    }
}
