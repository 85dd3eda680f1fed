/*
 * Builds a horizontal color picker strip. A white band fills the bottom of the container, and a
 * RecyclerView driven by ColorSelectionAdapter sits over it, with extra top padding above. The
 * "six_color_disk" test chooses item widths, padding and whether dividers are drawn.
 * smoothScrollToCenter sets a one-shot flag that the custom layout manager reads to center the
 * target instead of using the default scroll. Touch can be switched off for the whole strip.
 */
package com.minovex.business.color.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.abtest.ABTestManager;
import com.paintitfunny.colorbynumber.R;

import java.util.List;

public class ColorSelectionView extends FrameLayout {
    private RecyclerView recyclerView;
    /**
     * When false, dispatchTouchEvent swallows every event, so neither the list nor any item
     * receives touches.
     */
    private boolean touchEnabled = true;
    private ColorSelectionAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set by smoothScrollToCenter and cleared by the layout manager, so only the next smooth
     * scroll is centered.
     */
    private boolean pendingSmoothScroll;

    public ColorSelectionView(Context context) {
        super(context);
        initViews();
    }

    public ColorSelectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ColorSelectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        Context context = getContext();

        int paddingTop = getResources().getDimensionPixelSize(R.dimen.cs_container_top_padding_extra);
        int sidePadding = getResources().getDimensionPixelSize(R.dimen.cs_item_side_padding_old);
        int itemVerticalPadding = getResources().getDimensionPixelSize(R.dimen.cs_item_vertical_padding);
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.cs_item_width_old);

        if (ABTestManager.getInstance().isOn("six_color_disk", "off")) {
            itemWidth = getResources().getDimensionPixelSize(R.dimen.cs_item_width);
            sidePadding = getResources().getDimensionPixelSize(R.dimen.cs_item_side_padding);
        }

        // Height of the white band: one item plus vertical padding on both sides. For example, an
        // 80px item with 10px padding gives 100px.
        int containerHeight = itemWidth + itemVerticalPadding * 2;

        View backgroundView = new View(context);
        android.widget.FrameLayout.LayoutParams params =
                new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, containerHeight);
        // Anchored to the bottom, so the extra paddingTop area above the band stays uncovered.
        params.gravity = Gravity.BOTTOM;
        backgroundView.setBackgroundColor(Color.WHITE);
        addView(backgroundView, params);

        RecyclerView recyclerView = new TouchBlockRecyclerView(context, paddingTop);
        this.recyclerView = recyclerView;
        // The container is taller than the band by paddingTop, and the RecyclerView's top padding
        // includes that same amount, so its items line up with the band.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, containerHeight + paddingTop));
        if (ABTestManager.getInstance().isOn("six_color_disk", "off")) {
            // The six-color layout uses a separate right padding; the other layout pads both sides
            // equally.
            recyclerView.setPadding(sidePadding, paddingTop + itemVerticalPadding,
                    getResources().getDimensionPixelSize(R.dimen.cs_item_side_padding_right),
                    itemVerticalPadding);
        } else {
            recyclerView.setPadding(
                    sidePadding, paddingTop + itemVerticalPadding,
                    sidePadding, itemVerticalPadding);
        }
        // Lets items scroll into the padded area instead of being clipped at its edge.
        recyclerView.setClipToPadding(false);

        adapter = new ColorSelectionAdapter(recyclerView);
        recyclerView.setAdapter(adapter);

        // Dividers between items are drawn only when the six-color layout is off.
        if (!ABTestManager.getInstance().isOn("six_color_disk", "off")) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL);
            dividerItemDecoration.setDrawable(context.getResources().getDrawable(R.drawable.divider_color_selection));
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        layoutManager = new ColorSelectionLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        addView(recyclerView, new android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Routes the scroll through ColorSelectionLayoutManager, which sees the flag and centers the
     * target.
     */
    public void smoothScrollToCenter(int position) {
        pendingSmoothScroll = true;
        recyclerView.smoothScrollToPosition(position);
    }

    public void setData(List<ColorRegion> items) {
        updateData(items, true);
    }

    public boolean isPositionVisible(int position) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (linearLayoutManager == null) {
            return false;
        }
        // Both lookups return -1 when no item is visible.
        int left = linearLayoutManager.findFirstVisibleItemPosition();
        int right = linearLayoutManager.findLastVisibleItemPosition();
        return position >= left && position <= right;
    }

    public void updateData(List<ColorRegion> items, boolean notify) {
        adapter.setItems(items);
        // Always refreshes the whole list after setItems has filtered the new items.
        adapter.notifyDataSetChanged();
    }

    public void setOnColorClickListener(ColorClickListener listener) {
        adapter.setColorClickListener(listener);
    }

    /**
     * Only flips progressVisible flags on non-animating regions. Nothing here notifies the
     * adapter, so the new scale appears on the next bind.
     */
    public void setItemSelected(int paletteIndex) {
        List<ColorRegion> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            ColorRegion colorRegion = items.get(i);
            if (colorRegion.animating) {
                continue;
            }
            if (colorRegion.paletteIndex == paletteIndex) {
                colorRegion.progressVisible = true;
            } else {
                colorRegion.progressVisible = false;
            }
        }
    }

    public ColorSelectionAdapter getAdapter() {
        return adapter;
    }

    public void setEnableTouch(boolean enable) {
        touchEnabled = enable;
    }

    public void setItemAnimator(RecyclerView.ItemAnimator itemAnimator) {
        recyclerView.setItemAnimator(itemAnimator);
    }

    /**
     * Inner class, so it can read and clear the view's pendingSmoothScroll flag.
     */
    private class ColorSelectionLayoutManager extends LinearLayoutManager {
        public ColorSelectionLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // The flag is consumed here, so only the call made through smoothScrollToCenter
            // centers.
            if (pendingSmoothScroll) {
                pendingSmoothScroll = false;
                CenteredSmoothScroller centeredSmoothScroller = new CenteredSmoothScroller(recyclerView.getContext());
                centeredSmoothScroller.setTargetPosition(position);
                startSmoothScroll(centeredSmoothScroller);
            } else {
                super.smoothScrollToPosition(recyclerView, state, position);
            }
        }
    }

    /**
     * Replaces the usual snap-to-edge offset with one that aligns centers.
     */
    private static class CenteredSmoothScroller extends LinearSmoothScroller {
        public CenteredSmoothScroller(Context context) {
            super(context);
        }

        // Scrolls so that the middle of the view lands on the middle of the box.
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // For example, a view spanning 100 to 140 (middle 120) in a box from 0 to 400 (middle
            // 200) gives a scroll of 80.
            int viewMiddle = viewStart + (viewEnd - viewStart) / 2;
            int boxWidth = boxEnd - boxStart;
            int middlePoint = boxStart + boxWidth / 2;
            return middlePoint - viewMiddle;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without dispatching means that, while touch is off, no child sees any
        // event, including a gesture that is already in progress.
        return !touchEnabled ? false : super.dispatchTouchEvent(ev);
    }
}
