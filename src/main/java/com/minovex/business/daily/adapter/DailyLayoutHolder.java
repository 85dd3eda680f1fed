/*
 * Looks up the list, root, progress and swipe views of the daily layout once from the given root
 * view, so callers can read them from fields.
 */
package com.minovex.business.daily.adapter;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.paintitfunny.colorbynumber.R;

/**
 * This class simply holds reference to views in daily-layout.
 */
final class DailyLayoutHolder {
    View rootView;
    RecyclerView recyclerView;
    FrameLayout rootLayout;
    FrameLayout progressBar;
    FrameLayout swipeLayout;

    /**
     * A field is null when the root view has no view with that id.
     */
    DailyLayoutHolder(View rootView) {
        this.rootView = rootView;
        recyclerView = rootView.findViewById(R.id.recyclerView);
        rootLayout = rootView.findViewById(R.id.rootLayout);
        progressBar = rootView.findViewById(R.id.progressBar);
        swipeLayout = rootView.findViewById(R.id.swipe);
    }
}
