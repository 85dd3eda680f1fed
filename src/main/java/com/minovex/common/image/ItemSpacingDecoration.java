/*
 * Gives grid items asymmetric offsets derived from a total spacing and density-based constants.
 * getItemOffsets uses position parity and layout direction to choose whether an item takes the
 * large left inset or the large right inset.
 */
package com.minovex.common.image;

import android.content.Context;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.App;
import com.paintitfunny.colorbynumber.R;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private boolean horizontal;
    private int spacing;
    private int edgeSpacing;
    private int smallSpacing;
    private int innerSpacing;
    private int bottomSpacing;

    public ItemSpacingDecoration(Context context, boolean isHorizontal) {
        this(context, isHorizontal, context.getResources().getDimensionPixelOffset(R.dimen.s15));
    }

    public ItemSpacingDecoration(Context context, boolean isHorizontal, int totalSpacing) {
        this.horizontal = isHorizontal;
        this.spacing = totalSpacing;

        // At density 3, edge and inner spacing are 24 px, small spacing 18 px and bottom spacing
        // 30 px.
        float density = context.getResources().getDisplayMetrics().density;
        edgeSpacing = (int) (density * 24 / 3);
        smallSpacing = (int) (density * 18 / 3);
        innerSpacing = edgeSpacing;

        bottomSpacing = (int) (density * 30 / 3);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, int position, @NonNull RecyclerView parent) {
        boolean topItem;

        if (horizontal) {
            // In horizontal mode, position 0 keeps outRect as given and odd positions then take
            // the left-side layout; vertical mode uses even positions, and RTL flips either.
            if (position <= 0) {
                return;
            }
            topItem = (position % 2 == 1);
        } else {
            topItem = (position % 2 == 0);
        }
        if (App.getInstance().isRtlLayout()) {
            topItem = !topItem;
        }

        // With spacing 60 at density 3: availableW is 12, halfInner 6, bigEdge 36 and bigInner 36,
        // so a top item gets left 36, right 6, top -18 and bottom 30.
        int availableW = spacing - edgeSpacing - innerSpacing;
        int bigEdge = spacing - edgeSpacing;
        int halfInner = availableW / 2;
        int bigInner = spacing - innerSpacing;

        int left;
        int right;
        int top;
        int bottom;
        if (topItem) {
            left = bigEdge;
            right = halfInner;
            top = -smallSpacing;
            bottom = spacing - bottomSpacing;
        } else {
            left = halfInner;
            right = bigInner;
            top = -smallSpacing;
            bottom = spacing - bottomSpacing;
        }

        outRect.set(left, top, right, bottom);
    }
}
