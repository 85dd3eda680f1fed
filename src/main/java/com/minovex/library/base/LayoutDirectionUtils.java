/*
 * Reports whether the default locale lays text out right-to-left, as decided by the platform's
 * TextUtils.
 */
package com.minovex.library.base;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LayoutDirectionUtils {

    public static boolean isRtlLayout() {
        Locale locale = Locale.getDefault();
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }
}
