/*
 * Callback that DailyPreloadHelper invokes on the main thread once a preload ends, passing true on
 * success.
 */
package com.minovex.business.daily.vmutitype;

public interface LoadCompleteListener {
    void loadComplete(boolean loadSuccess);
}
