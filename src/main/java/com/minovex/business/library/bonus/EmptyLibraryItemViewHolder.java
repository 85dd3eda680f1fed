/*
 * Placeholder holder: it finds the same views as its parent but binds, releases and clears
 * nothing, so the cell keeps its inflated layout and starts no loading or show tracking.
 */
package com.minovex.business.library.bonus;

import android.graphics.Rect;
import android.view.View;

import com.minovex.data.db.entities.ImgEntity;

public class EmptyLibraryItemViewHolder extends LibraryItemViewHolder {


    public EmptyLibraryItemViewHolder(View itemView, int thumbSize, Rect visibleRect) {
        super(itemView, thumbSize, visibleRect);
    }

    @Override
    public void bind(ImgEntity entity, int position, boolean isBonus) {
        //empty
    }


    @Override
    public void release() {
        //empty
    }

    @Override
    public void clearImage() {
        //empty
    }
}
