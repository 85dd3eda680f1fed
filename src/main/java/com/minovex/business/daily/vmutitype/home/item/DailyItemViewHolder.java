/*
 * A view holder that adds nothing to BaseDailyHolder and only passes the item view to it.
 */
package com.minovex.business.daily.vmutitype.home.item;

import android.view.View;

import androidx.annotation.NonNull;

import com.minovex.business.daily.feed.BaseDailyHolder;

public class DailyItemViewHolder extends BaseDailyHolder {

    public DailyItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
