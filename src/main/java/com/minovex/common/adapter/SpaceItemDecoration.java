/*
 * Item decoration that adds horizontal spacing on both sides and vertical spacing below every
 * item. Top spacing goes only on the first firstRowCount positions, and only when topOnFirstRows
 * is set.
 */
package com.minovex.common.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.App;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private boolean topOnFirstRows;
    private int firstRowCount;

    private int verticalSpacing;
    private int horizontalSpacing;

    public SpaceItemDecoration(Context context, int firstRowCount, boolean topOnFirstRows, int verticalSpacing, int horizontalSpacing) {
        this.topOnFirstRows=topOnFirstRows;
        this.firstRowCount = firstRowCount;
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        App.getInstance().isRtlLayout();
        // For example, in a 3-column grid with firstRowCount 3, only positions 0 to 2 get a top
        // gap. A view with no adapter position (-1) also qualifies when firstRowCount is positive.
        if (topOnFirstRows && position < firstRowCount) {
            outRect.top = verticalSpacing;
        } else {
            outRect.top = 0;
        }
        // Both sides get the spacing, so neighbours end up twice it apart: 8 at the outer edges
        // and 16 between columns.
        outRect.left = horizontalSpacing;
        outRect.right = horizontalSpacing;
        outRect.bottom = verticalSpacing;
    }
}
