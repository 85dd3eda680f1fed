/*
 * Preloads upcoming thumbnails. Every trigger (scroll coming to rest, onResume, onDataRefreshed)
 * goes through schedule, which replaces any pending task with one run PRELOAD_DELAY ms later, so a
 * burst of triggers yields a single preload. attach must come first; until then, and after
 * onDestroy, schedule does nothing, and onPause blocks scheduling and cancels a pending run.
 * preloadNext turns the last visible adapter position, which counts the wrapper's header views,
 * into an index into the fragment adapter's items and asks Glide to preload the cells that follow.
 */
package com.minovex.business.library.gallery;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.minovex.data.db.entities.CategoryEntity;

import java.util.List;

/**
 * Fetches the thumbnails of the rows just below the screen of one category page ahead of time:
 * each time the list comes to rest, and when the page resumes or its data is replaced, the next
 * PRELOAD_COUNT pictures after the last visible one are put into Glide's cache.
 */
public class LibraryGalleryLoader {
    static final int PRELOAD_COUNT = 6;
    private static final long PRELOAD_DELAY = 300;

    private final int categoryIndex;
    private final CategoryEntity category;
    private final Handler handler;
    private RecyclerView recyclerView;
    private LibraryGalleryFragment fragment;
    private HeaderAndFooterRecyclerViewAdapter wrapper;
    /**
     * Starts true, so a preload can be scheduled right after attach without waiting for onResume.
     */
    private boolean resumed = true;
    private final Runnable preloadTask = this::preloadNext;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                schedule();
            }
        }
    };

    public LibraryGalleryLoader(int categoryIndex, CategoryEntity category, Handler handler) {
        this.categoryIndex = categoryIndex;
        this.category = category;
        this.handler = handler;
    }

    public void attach(RecyclerView recyclerView, LibraryGalleryFragment fragment,
                       HeaderAndFooterRecyclerViewAdapter wrapper) {
        this.recyclerView = recyclerView;
        this.fragment = fragment;
        this.wrapper = wrapper;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void onResume() {
        resumed = true;
        schedule();
    }

    public void onPause() {
        resumed = false;
        handler.removeCallbacks(preloadTask);
    }

    public void onDataRefreshed() {
        schedule();
    }

    public void onDestroy() {
        // Cancels the task before dropping the references; preloadNext still checks for null in
        // case it runs anyway.
        handler.removeCallbacks(preloadTask);
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = null;
        fragment = null;
        wrapper = null;
    }

    private void schedule() {
        // Also keeps a paused page from queueing work.
        if (recyclerView == null || !resumed) {
            return;
        }
        // Removing before posting keeps at most one task queued, and the delay restarts from the
        // latest trigger.
        handler.removeCallbacks(preloadTask);
        handler.postDelayed(preloadTask, PRELOAD_DELAY);
    }

    private void preloadNext() {
        if (recyclerView == null || fragment == null || fragment.adapter == null
                || !(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        int last = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (last == RecyclerView.NO_POSITION) {
            return;
        }
        List<GalleryItem> items = fragment.adapter.getItems();
        // Example: last visible position 11 with 1 header means item 10 is the last one visible,
        // so start is 11; with 14 items, end is min(14, 17) = 14 and items 11 to 13 are loaded.
        // max(0, …) keeps start valid while only header rows are visible.
        int start = Math.max(0, last + 1 - wrapper.getHeaderViewsCount());
        int end = Math.min(items.size(), start + PRELOAD_COUNT);
        for (int i = start; i < end; i++) {
            ImgEntityAccessProxy entity = items.get(i).entity;
            // Prefers the thumbnail and falls back to the png; entries with neither are skipped.
            String url = !TextUtils.isEmpty(entity.getThumbnail()) ? entity.getThumbnail() : entity.getPng();
            if (!TextUtils.isEmpty(url)) {
                // Uses the adapter's thumbWidth, the size the cells request, so a later cell load
                // of the same URL at that size can be served from Glide's cache.
                Glide.with(recyclerView).load(url).override(fragment.adapter.thumbWidth).preload();
            }
        }
    }
}
