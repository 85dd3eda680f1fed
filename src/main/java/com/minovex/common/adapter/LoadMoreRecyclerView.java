/*
 * RecyclerView that owns a BindingAdapter and loads data page by page. When scrolling stops with
 * the last row visible and the footer shown, it disables itself and asks the listener for more.
 * The caller answers with appendItems, addItems or insertItems. Each of these re-enables the view,
 * clears the loading flag, puts the footer back at the end if more data is promised, and sends
 * exact change notifications. The footer's visible flag follows whether the footer is in the list.
 */
package com.minovex.common.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.common.adapter.item.FooterItem;

import java.util.ArrayList;
import java.util.List;

public class LoadMoreRecyclerView extends RecyclerView {
    public final BindingAdapter adapter = new BindingAdapter();

    private FooterItem footer = new FooterItem();

    private OnLoadMoreListener loadMoreListener;

    private LinearLayoutManager layoutManager;

    /**
     * True from a triggered load until the next append or insert, and it blocks repeated triggers.
     * It becomes true even when no listener is set.
     */
    private boolean loading = false;

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Checked only when scrolling settles, and only through a linear or grid layout
                // manager.
                if (newState == SCROLL_STATE_IDLE && layoutManager != null) {
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    if (lastPosition >= adapter.getItemCount() - 1) {
                        triggerLoadMore();
                    }
                }
            }
        });
        setAdapter(adapter);
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        super.setLayoutManager(layout);
        // Any other manager leaves the stored one unchanged, so the scroll check keeps using the
        // previous linear manager, or none.
        if (layout instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) layout;
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The footer takes the full row in a grid, and every other position keeps
                        // its original span size.
                        if (footer.visible && position == adapter.indexOf(footer)) {
                            return gridLayoutManager.getSpanCount();
                        }
                        return originalLookup.getSpanSize(position);
                    }
                });
            }
        }
    }

    public void addItems(List<? extends BindingAdapter.AdapterItem> items, boolean hasMore) {
        appendItems(items, hasMore, true);
    }

    public void appendItems(List<? extends BindingAdapter.AdapterItem> items, boolean hasMore, boolean animate) {
        finishLoading(animate);
        // An empty page ends paging: the footer disappears and reaching the end no longer triggers
        // a load.
        if(items.isEmpty()){
            hasMore = false;
        }
        footer.visible = hasMore;
        int index = adapter.removeItem(footer);
        if (index >= 0) {
            adapter.notifyItemRemoved(index);
        }

        adapter.addItems(items);

        // Example: 10 items plus the footer, and 5 more arrive with hasMore true. The footer is
        // removed at 10 and the list grows to 15. The start is 15 - 5 = 10, and re-adding the
        // footer raises the count to 6, so positions 10 to 15 are reported as inserted.
        int startPosition = adapter.getItemCount() - items.size();
        int itemCount = items.size();
        if (hasMore) {
            adapter.addItem(footer);
            itemCount += 1;
        }
        adapter.notifyItemRangeInserted(startPosition, itemCount);
    }

    /**
     * Inserts at position, keeping the current list, whether or not a load was in progress.
     */
    public void insertItems(int position, List<? extends BindingAdapter.AdapterItem> items, boolean hasMore) {
        finishLoading(true);
        if(items.isEmpty()){
            hasMore = false;
        }
        footer.visible = hasMore;
        int index = adapter.removeItem(footer);
        if (index >= 0) {
            adapter.notifyItemRemoved(index);
        }
        adapter.insertItemsAt(position, items);

        adapter.notifyItemRangeInserted(position, items.size());
        if (hasMore) {
            adapter.addItem(footer);
            adapter.notifyItemInserted(adapter.getItemCount() - 1);
        }
    }

    /**
     * Only false has an effect: the footer is hidden and removed. Passing true does nothing.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (!loadingMore) {
            footer.visible = loadingMore;
            int index = adapter.removeItem(footer);
            if (index >= 0) {
                adapter.notifyItemRemoved(index);
            }
        }
    }

    public ArrayList<BindingAdapter.AdapterItem> getItems() {
        return adapter.getItems();
    }

    /**
     * Counts data items only and leaves out the footer while it is shown.
     */
    public int getItemCount() {
        if (footer.visible) {
            return adapter.getItemCount() - 1;
        }
        return adapter.getItemCount();
    }

    private void finishLoading(boolean animate) {
        setEnabled(true);
        loading = false;
        // Without animation the whole list is cleared first, so appendItems replaces the contents
        // instead of extending them.
        if (!animate) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
    }

    public void clearItems() {
        adapter.clearItems();
        adapter.notifyDataSetChanged();
    }

    public void setFooter(FooterItem footer) {
        this.footer = footer;
    }

    private void triggerLoadMore() {
        if (!footer.visible || loading) {
            return;
        }
        loading = true;
        if (loadMoreListener != null) {
            // Stays disabled until the reply reaches finishLoading.
            setEnabled(false);
            loadMoreListener.onLoadMore();
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
