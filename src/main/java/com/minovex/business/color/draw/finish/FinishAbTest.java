/*
 * Decides once whether the finish page is enabled and caches the answer in a static field: false
 * whenever ActivityInjector.isPurchased() is true, otherwise true only if the "finish_page" test
 * value equals "on".
 */
package com.minovex.business.color.draw.finish;

import com.minovex.abtest.ABTestManager;
import com.minovex.common.share.ActivityInjector;

public class FinishAbTest {
    /**
     * Null until the first call. The value then stays fixed for the life of the process.
     */
    private static Boolean cachedResult = null;

    public static boolean isFinishPageEnabled() {
        if (cachedResult != null) {
            return cachedResult;
        }
        // lazy init
        final boolean isPurchased = ActivityInjector.isPurchased();
        if (isPurchased) {
            cachedResult = false;
            return cachedResult;
        }
        cachedResult = "on".equals(ABTestManager.getInstance().getString("finish_page", "off"));
        return cachedResult;
    }
}
