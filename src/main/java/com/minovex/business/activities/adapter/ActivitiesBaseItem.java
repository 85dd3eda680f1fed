/*
 * Abstract base for one card in the activities timeline. bind() fills the title and subtitle and
 * the two connector lines, and shows the level dot: the image at imageUrl when hasProgress is set,
 * otherwise a plain dot drawable. It also prepares the nested RecyclerView for the subclass.
 * Subclasses set hasProgress and the lock state in updateState(), then call super.bind() before
 * adding their own layout manager, decoration and adapter.
 */
package com.minovex.business.activities.adapter;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.minovex.business.activities.ActivityImageLoader;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.databinding.RecyclerCardBinding;
import com.paintitfunny.colorbynumber.R;

public abstract class ActivitiesBaseItem extends BindingItem {

    /**
     * Pool handed in by the owner, so cards given the same pool can reuse each other's inner item
     * views.
     */
    private RecyclerView.RecycledViewPool viewPool;
    private String title;
    private String subtitle;
    /**
     * Never set here, so it stays false until a subclass's updateState() sets it.
     */
    protected boolean hasProgress;
    protected boolean hideStart;
    protected boolean hideEnd;
    protected int threshold;
    protected String imageUrl;

    public ActivitiesBaseItem(String title, String subtitle, boolean hideStart, boolean hideEnd,
                       RecyclerView.RecycledViewPool viewPool, int threshold, String imageUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.hideStart = hideStart;
        this.hideEnd = hideEnd;
        this.threshold = threshold;
        this.viewPool = viewPool;
        this.imageUrl = imageUrl;
    }

    @Override
    public void bind(ViewDataBinding binding, int position) {
        RecyclerCardBinding binding2 = (RecyclerCardBinding) binding;
        binding2.name.setText(title);
        binding2.desc.setText(subtitle);
        // INVISIBLE keeps the top connector's space so the dot stays aligned on the first card;
        // the bottom connector uses GONE and collapses completely.
        binding2.line1.setVisibility(hideStart ? View.INVISIBLE : View.VISIBLE);
        binding2.line2.setVisibility(hideEnd ? View.GONE : View.VISIBLE);
        if (hasProgress) {
            ActivityImageLoader.loadFinishLabel(binding2.dot, imageUrl);
        } else {
            binding2.dot.setImageResource(R.drawable.bg_dot_dp7);
        }
        RecyclerView recyclerView = binding2.recyclerView;
        recyclerView.setRecycledViewPool(viewPool);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // With change animations off, notifyItemChanged on a tile redraws it in place instead of
        // cross-fading between old and new views.
        if (itemAnimator != null && itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

        }
        // Bound views are recycled between cards, and subclasses add a decoration after
        // super.bind(). Without clearing here, each rebind would stack one more spacing
        // decoration.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }

    }

    @Override
    public int getViewType() {
        return R.layout.item_activities_content;
    }

    public int getThreshold() {
        return threshold;
    }

    /**
     * Recomputes hasProgress and the lock state of the children, and refreshes the dot and lines
     * if a binding is held.
     */
    public abstract void updateState();
}
