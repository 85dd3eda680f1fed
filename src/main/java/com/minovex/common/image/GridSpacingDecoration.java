/*
 * Adds spacing around each grid cell. Every item gets the same left, top and bottom offsets and no
 * right offset, and the sizes are scaled by screen density.
 */
package com.minovex.common.image;

import android.content.Context;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int middleSpacing;
    private int edgeSpacing;
    private int topSpacing;
    private int bottomSpacing;

    public GridSpacingDecoration(Context context, int spanCount) {
        this.spanCount = spanCount;
        // Each base value is multiplied by density, divided by 3 and truncated. At density 3 the
        // offsets are 24, 18 and 30 px; at density 2 they are 16, 12 and 20.
        float scale = context.getResources().getDisplayMetrics().density;
        edgeSpacing = (int) (24 * scale / 3);
        topSpacing = (int) (18 * scale / 3);
        middleSpacing = edgeSpacing;
        bottomSpacing = (int) (30 * scale / 3);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, int itemPosition, @NonNull RecyclerView parent) {
        if (itemPosition == 0) {
            outRect.set(edgeSpacing, topSpacing, 0, bottomSpacing);
        } else {
            outRect.set(middleSpacing, topSpacing, 0,
                    bottomSpacing);
        }
    }

}
