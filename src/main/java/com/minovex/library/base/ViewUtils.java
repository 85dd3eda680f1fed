/*
 * Finds a view by id under a root, returning null instead of throwing when the root is null or the
 * lookup throws.
 */
package com.minovex.library.base;

import android.view.View;

public class ViewUtils {

    /**
     * 安全的取 view ,若 view 不存在或者抛出异常返回 null
     */
    public static <T extends View> T findViewSafely(View view, int id) {
        if (view == null) return null;
        try {
            return view.findViewById(id);
        } catch (Exception e) {
            return null;
        }
    }
}
