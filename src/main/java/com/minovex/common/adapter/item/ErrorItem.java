/*
 * Supplies the retry row's layout. On each bind it sets the row's height, adds a centred retry
 * message when the root is an empty FrameLayout, and makes the whole row the retry target.
 */
package com.minovex.common.adapter.item;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.paintitfunny.colorbynumber.R;

/**
 * The load-error row; a tap on it calls the retry listener. With fullHeight the row fills the list.
 */
public class ErrorItem extends BindingItem {
    private final View.OnClickListener retryListener;
    private final boolean fullHeight;

    public ErrorItem(View.OnClickListener retryListener) {
        // The one-argument form makes the row fill the list height.
        this(retryListener, true);
    }

    public ErrorItem(View.OnClickListener retryListener, boolean fullHeight) {
        this.retryListener = retryListener;
        this.fullHeight = fullHeight;
    }

    @Override
    public int getViewType() {
        return R.layout.item_rv_retry;
    }

    @Override
    public void bindItem(ViewDataBinding binding, int position) {
        View root = binding.getRoot();
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        if (lp != null) {
            // Reassigning the params through setLayoutParams is what makes the new height take
            // effect on an already laid-out view.
            lp.height = fullHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            root.setLayoutParams(lp);
        }
        // A layout without its own message gets the retry text centred in it.
        if (root instanceof FrameLayout && ((FrameLayout) root).getChildCount() == 0) {
            // The child-count check makes this run once per view: after the first bind the root
            // has a child, so a rebind adds no second text.
            TextView text = new TextView(root.getContext());
            text.setText(R.string.common_tap_to_retry);
            text.setGravity(Gravity.CENTER);
            int pad = root.getResources().getDimensionPixelSize(R.dimen.s16);
            text.setPadding(pad, pad, pad, pad);
            ((FrameLayout) root).addView(text, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // A null listener leaves the row with no tap action.
        root.setOnClickListener(retryListener);
    }
}
