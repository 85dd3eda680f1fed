/*
 * A single list cell whose layout is chosen by the caller and whose whole root view triggers a
 * click listener.
 */
package com.minovex.business.daily.vmutitype.home.item;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.minovex.common.adapter.item.BindingItem;

public class SeeAllPaintItem extends BindingItem {

    private final int layoutId;
    private View.OnClickListener clickListener;

    public SeeAllPaintItem(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void bindItem(ViewDataBinding binding, int position) {
        super.bindItem(binding, position);
        // The listener is read at bind time, so it must be set before binding; a later change
        // takes effect only on the next bind.
        binding.getRoot().setOnClickListener(clickListener);
    }

    @Override
    public void setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }
}
