/*
 * A row with a fixed layout and no bind logic; all of its behaviour comes from BindingItem.
 */
package com.minovex.common.adapter.item;

import com.paintitfunny.colorbynumber.R;

/**
 * The full-list loading row shown while the first page loads.
 */
public class LoadingItem extends BindingItem {
    @Override
    public int getViewType() {
        return R.layout.item_loading;
    }
}
