/*
 * Base view holder for feed rows, giving subclasses empty onRecycle and onDetach hooks to override
 * for releasing loads and reporting hides.
 */
package com.minovex.business.daily.feed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseDailyHolder extends RecyclerView.ViewHolder {

    public BaseDailyHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void onRecycle() {
    }

    @Deprecated
    public void onDetach() {
    }

}
