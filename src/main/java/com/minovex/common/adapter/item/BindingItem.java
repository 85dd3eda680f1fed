/*
 * Implements the adapter item contract with empty defaults, so a subclass overrides only the hooks
 * it needs. bind records the binding and position, which refresh and getLoadingView later reuse;
 * recycle and release clear that record. Attach and detach only flip flags, and the lifecycle
 * hooks at the end do nothing.
 */
package com.minovex.common.adapter.item;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.minovex.common.adapter.BindingAdapter;
import com.paintitfunny.colorbynumber.R;

/**
 * Base of the data-binding list items. The layout id is the view type; a subclass names it through
 * whichever of getViewType, getLayoutId, getLayoutRes or getLayout it overrides. A bind runs the
 * hooks onBind, onBinding and bindItem, so a subclass overrides the one it needs. The item keeps the
 * last binding it was bound to and its attach state.
 */
public abstract class BindingItem implements BindingAdapter.AdapterItem {
    /**
     * Set by bind and cleared by recycle and release; refresh checks it before binding again.
     */
    protected boolean bound;
    protected boolean attached;
    /**
     * Always set together with attached in onAttached and onDetached, so the two always read the
     * same.
     */
    protected boolean isAttached;
    protected View.OnClickListener clickListener;
    private ViewDataBinding lastBinding;
    /**
     * Stays -1 until the first bind; refresh passes it back to bind as the position.
     */
    private int lastPosition = -1;

    @Override
    public int getViewType() {
        // The chain falls through getLayoutId, getLayoutRes and getLayout, so overriding any one
        // of them sets the view type; with none overridden the type is 0.
        return getLayoutId();
    }

    public int getLayoutId() {
        return getLayoutRes();
    }

    public int getLayoutRes() {
        return getLayout();
    }

    public int getLayout() {
        return 0;
    }

    @Override
    public void bind(ViewDataBinding binding, int position) {
        bound = true;
        lastBinding = binding;
        lastPosition = position;
        onBind(binding);
        onBinding(binding, position);
        // The three hooks always run in this order, after the record is updated, so a hook that
        // calls refresh or getLoadingView sees the current binding.
        bindItem(binding, position);
    }

    /**
     * Binds outside an adapter, e.g. a page that shows one item directly in its own layout.
     */
    public void onBindData(ViewDataBinding binding, int position) {
        bind(binding, position);
    }

    public void onBind(ViewDataBinding binding) {
    }

    public void onBinding(ViewDataBinding binding, int position) {
    }

    public void bindItem(ViewDataBinding binding, int position) {
    }

    @Override
    public void bindWithPayload(ViewDataBinding binding, int position, Object payload) {
        // The payload is ignored, so a partial update still does a full bind.
        bind(binding, position);
    }

    /**
     * 0 is BR._all, which no generated binding takes as a variable, so nothing is set by default.
     */
    @Override
    public int getVariableId() {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The identity hash stays stable while the item lives and does not depend on position,
        // though two items can share a value.
        return System.identityHashCode(this);
    }

    @Override
    public void onAttached() {
        attached = true;
        isAttached = true;
    }

    @Override
    public void onDetached() {
        attached = false;
        isAttached = false;
    }

    @Override
    public void recycle(ViewDataBinding binding) {
        bound = false;
        // Forget the binding only if it is the recorded one; if the item was already bound to
        // another view, that record is kept.
        if (lastBinding == binding) {
            lastBinding = null;
        }
        onRecycle(binding);
        onRecycled(binding);
    }

    public void onRecycle(ViewDataBinding binding) {
    }

    public void onRecycled(ViewDataBinding binding) {
    }

    @Override
    public void release() {
        lastBinding = null;
        bound = false;
    }

    /**
     * Binds the current view again; nothing happens while the item is not bound.
     */
    @Override
    public void refresh() {
        if (bound && lastBinding != null) {
            bind(lastBinding, lastPosition);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The loading-more progress view of the bound layout, or null while unbound or when the layout
     * has none.
     */
    protected View getLoadingView() {
        if (lastBinding == null) {
            return null;
        }
        return lastBinding.getRoot().findViewById(R.id.loading_more_progress);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
