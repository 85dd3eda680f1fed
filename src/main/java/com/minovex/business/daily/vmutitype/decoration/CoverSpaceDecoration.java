/*
 * Sets horizontal insets for each item from its adapter position. The first and last items get the
 * R.dimen.s16 edge on their outer side, and every inner side gets half of R.dimen.s12.
 */
package com.minovex.business.daily.vmutitype.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.common.adapter.BindingAdapter;
import com.paintitfunny.colorbynumber.R;

/**
 * Spacing of a horizontal row of pack covers: the row's edge margin before the first and after the
 * last item, and a gap between neighbours.
 */
public class CoverSpaceDecoration extends RecyclerView.ItemDecoration {
    /**
     * Queried only for getItemCount, to find the last position.
     */
    private final BindingAdapter adapter;

    public CoverSpaceDecoration(BindingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items without an adapter position, such as views being removed, keep zero offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int edge = view.getResources().getDimensionPixelSize(R.dimen.s16);
        // Resolved to pixels on each call, so a change of configuration is picked up without
        // rebuilding the decoration.
        int gap = view.getResources().getDimensionPixelSize(R.dimen.s12);
        // With s16 = 48 px, s12 = 36 px and two items: item 0 gets 48 left and 18 right, item 1
        // gets 18 left and 48 right. A lone item gets the edge on both sides.
        outRect.left = position == 0 ? edge : gap / 2;
        outRect.right = position == adapter.getItemCount() - 1 ? edge : gap / 2;
    }
}
