/*
 * Holds global fill scale settings: enableOverride switches getScale to a fixed override scale and
 * sets the max size, and setBaseScale switches back. Example: enableOverride(4, 1024) gives a
 * scale of 4.0 and a size of 1024; setBaseScale(2) then gives 2.0 while the size stays 1024.
 */
package com.minovex.color.fill;

public class FillConfig {

    private static boolean overrideEnabled = false;
    private static float baseScale = 1;
    private static int overrideScale = 8;
    private static int maxSize = 2048;


    public static void enableOverride(int scale, int maxSize) {
        overrideEnabled = true;
        FillConfig.overrideScale = scale;
        FillConfig.maxSize = maxSize;
    }

    public static void setBaseScale(int baseScale) {
        overrideEnabled = false;
        FillConfig.baseScale = baseScale;
    }

    public static boolean isOverrideActive(boolean override) {
        return overrideEnabled && !override;
    }

    public static float getScale() {
        if (overrideEnabled) {
            return overrideScale;
        }
        return baseScale;
    }

    public static int getMaxSize() {
        return maxSize;
    }
}
