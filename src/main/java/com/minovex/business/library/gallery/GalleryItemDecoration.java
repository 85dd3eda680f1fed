/*
 * Sets the spacing around each item in a gallery grid whose items alternate between two columns.
 * Header positions get a full-width margin. Every other item gets an inner gap on one side, chosen
 * by its column and mirrored in right-to-left layouts. The base spacing is read from dimension
 * resources once, when the decoration is built.
 */
package com.minovex.business.library.gallery;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.App;
import com.paintitfunny.colorbynumber.R;

/**
 * 图库item 间距
 */
public class GalleryItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Base gap in pixels: s3 for the no-argument constructor, s5 for the others.
     */
    private int spacing;
    private final boolean hasHeader;
    /**
     * Number of leading adapter positions treated as headers; its parity also decides whether
     * columns are counted from position 1 or 0, even when hasHeader is false.
     */
    private int headerCount;
    /**
     * Skips header offsets, but headerCount 1 still makes getItemOffsets count columns from
     * position 1.
     */
    public GalleryItemDecoration(){
        spacing = App.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.s3);
        hasHeader = false;
        headerCount = 1;
    }

    public GalleryItemDecoration(boolean hasHeader){
        spacing = App.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.s5);
        this.hasHeader = hasHeader;
        headerCount = hasHeader ? 1 : 0;
    }

    public GalleryItemDecoration(boolean hasHeader, int headerCount){
        spacing = App.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.s5);
        this.hasHeader = hasHeader;
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Positions below headerCount get the header spacing when hasHeader is set: double bottom,
        // single left and right.
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        if(hasHeader && position< headerCount) {
            outRect.bottom = spacing * 2;
            outRect.right = spacing ;
            outRect.left = spacing ;
            return;
        }


        boolean isRtl = App.getInstance().isRtlLayout();
        // An odd header count shifts positions by one, so the first item after the header lands in
        // the first column: with headerCount 1 in a left-to-right layout, position 1 gets right
        // spacing and position 2 gets left spacing.
        if(headerCount % 2 == 1) {
            if ((position - 1) % 2 == 1) {
                outRect.right = isRtl? spacing : 0;
                outRect.left = isRtl?  0: spacing;
            } else {
                outRect.right = isRtl? 0 : spacing;
                outRect.left = isRtl ?  spacing: 0 ;
            }
            // Only positions 1 and 2, the first row after a single header, get no top gap and a
            // full bottom gap; later rows split the gap into half top and half bottom.
            if(position - 1 > 1) {
                outRect.top = spacing/2;
                outRect.bottom = spacing/2;
            } else {
                outRect.top = 0;
                outRect.bottom = spacing;
            }
        } else {
            // With no shift, positions 0 and 1 form the first row; even positions take right
            // spacing and odd positions left spacing, swapped for right-to-left.
            if (position % 2 == 1) {
                outRect.right = isRtl? spacing : 0;
                outRect.left = isRtl?  0: spacing;
            } else {
                outRect.right = isRtl? 0 : spacing;
                outRect.left = isRtl ?  spacing: 0 ;
            }

            if(position > 1) {
                outRect.top = spacing/2;
                outRect.bottom = spacing/2;
            } else {
                outRect.top = 0;
                outRect.bottom = spacing;
            }
        }


    }
}
