/*
 * Chooses one of two footer layouts by orientation. On each bind it adds a centred spinner to an
 * empty FrameLayout root, then shows or hides the root from the public visible flag.
 */
package com.minovex.common.adapter.item;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import com.paintitfunny.colorbynumber.R;

/**
 * Loading-more footer at the end of a list. A vertical list uses the full-width footer, a
 * horizontal one the narrow cell. While visible is false the footer's content is hidden.
 */
public class FooterItem extends BindingItem {
    /**
     * Read only at bind time; after changing it, the item must be bound again, for example through
     * refresh, to show the change.
     */
    public boolean visible = true;
    private final boolean vertical;

    public FooterItem() {
        this(true);
    }

    public FooterItem(boolean vertical) {
        this.vertical = vertical;
    }

    @Override
    public int getViewType() {
        return vertical ? R.layout.item_footer : R.layout.daily_item_loading_more;
    }

    @Override
    public void bindItem(ViewDataBinding binding, int position) {
        View root = binding.getRoot();
        // A layout without its own spinner gets one centred in it.
        if (root instanceof FrameLayout && ((FrameLayout) root).getChildCount() == 0) {
            ProgressBar progressBar = new ProgressBar(root.getContext());
            // This id lets BindingItem.getLoadingView find the spinner later.
            progressBar.setId(R.id.loading_more_progress);
            ((FrameLayout) root).addView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // INVISIBLE rather than GONE keeps the footer's space, so hiding it does not change the
        // list's layout.
        root.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
