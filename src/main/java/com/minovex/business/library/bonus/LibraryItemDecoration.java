/*
 * Spaces the library grid cells: the cell at adapter position 0 gets only a bottom gap, and each
 * later cell gets top and bottom gaps plus one side gap, mirrored in right-to-left layouts.
 */
package com.minovex.business.library.bonus;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.App;
import com.paintitfunny.colorbynumber.R;

public class LibraryItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing = App.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.s3);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        boolean isRtl = App.getInstance().isRtlLayout();

        if (pos == 0) {
            //first item
            outRect.bottom = spacing;
            return;
        }

        int left, right;
        // Odd positions put the gap on the right and even ones on the left, e.g. position 3 gives
        // left 0 and right spacing, and RTL swaps them to left spacing and right 0.
        if (pos % 2 == 1) {
            // left item
            left = 0;
            right = spacing;
        } else {
            left = spacing;
            right = 0;
        }
        outRect.right = isRtl ? left : right;
        outRect.left = isRtl ? right : left;

        outRect.top = spacing;
        outRect.bottom = spacing;
    }
}
