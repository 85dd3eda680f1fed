/*
 * Picks a texture edge size from the screen, snapped to one of four steps up to 1024.
 */
package com.minovex.common.share;

import android.content.Context;

import com.paintitfunny.colorbynumber.R;

/**
 * 根据屏幕尺寸计算最合适纹理尺寸
 */
public class TextureSizeUtils {

    public static int getTextureSize(Context context) {
        int textureSizeHint;
        if (DeviceUtils.isTablet(context)) {
            // 平板情况，纹理宽度设置为屏幕的一半
            textureSizeHint = context.getResources().getDisplayMetrics().widthPixels / 2;
        } else {
            // On phones the hint comes from the s174 dimension resource instead of the screen
            // width.
            textureSizeHint = context.getResources().getDimensionPixelSize(R.dimen.s174);
        }

        return roundToTextureSize(textureSizeHint);
    }

    public static int roundToTextureSize(int size) {
        final int maxShortSideSize = 1024;
        // Thresholds of 896, 640 and 348 map to 1024, 768, 512 and 256; for example, a hint of 700
        // gives 768 and 540 gives 512.
        if (size >= maxShortSideSize * 7 / 8) {
            return maxShortSideSize;
        } else if (size >= maxShortSideSize * 5 / 8) {
            return maxShortSideSize * 3 / 4;
        } else if (size >= 348) {
            return maxShortSideSize / 2;
        } else {
            return maxShortSideSize / 4;
        }
    }

}
