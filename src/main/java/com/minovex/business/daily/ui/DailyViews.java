/*
 * Looks up and holds the daily layout's views: the grid, the root frame that hosts the retry page,
 * the progress frame and the list frame that is shown once data has loaded.
 */
package com.minovex.business.daily.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.paintitfunny.colorbynumber.R;

final class DailyViews {
    View view;
    RecyclerView recyclerView;
    FrameLayout rootLayout;
    FrameLayout progressLayout;
    FrameLayout swipeLayout;

    DailyViews(View contentView) {
        this.view = contentView;
        recyclerView = contentView.findViewById(R.id.recyclerView);
        rootLayout = contentView.findViewById(R.id.rootLayout);
        progressLayout = contentView.findViewById(R.id.progressBar);
        swipeLayout = contentView.findViewById(R.id.swipe);
    }
}
