/*
 * Contract for the app-version check: fetch hands an update answer to a consumer, cancel stops a
 * pending check, and setUpdateDialogShowed slows down later checks.
 */
package com.minovex.business.update.v2;

import androidx.core.util.Consumer;

import com.minovex.restful.bean.UpdateResp;

/**
 * Asks the server whether a newer app version is out.
 */
public interface AppVersionClient {
    /**
     * The answer comes on the main thread; nothing comes when the check is skipped, fails or is
     * cancelled.
     */
    void fetch(Consumer<UpdateResp> callback);

    void cancel();

    /**
     * The update prompt was shown; the next checks are skipped for a while.
     */
    void setUpdateDialogShowed();
}
