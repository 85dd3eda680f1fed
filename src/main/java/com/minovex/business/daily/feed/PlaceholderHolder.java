/*
 * Holder for placeholder rows; it keeps the base holder's empty hooks unchanged.
 */
package com.minovex.business.daily.feed;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * 占位View
 */
public class PlaceholderHolder extends BaseDailyHolder {

    public PlaceholderHolder(@NonNull View itemView) {
        super(itemView);
    }
}
