package com.minovex.common.widget;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The item animator of the picture grids: moves and inserts animate, a changed item is redrawn in
 * place without the cross-fade that would flash its picture.
 */
public class ItemAnimatorFactory {

    public static RecyclerView.ItemAnimator create() {
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        return animator;
    }
}
