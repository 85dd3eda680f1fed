/*
 * Presentation contract for an update offer; implementations get the data part of the server
 * answer, annotated as never null.
 */
package com.minovex.business.update.v2;

import androidx.annotation.NonNull;

import com.minovex.restful.bean.UpdateResp;

/**
 * Shows the server's update offer.
 */
public interface UpdateUI {
    void handleUpdateInfo(@NonNull UpdateResp.Data data);
}
