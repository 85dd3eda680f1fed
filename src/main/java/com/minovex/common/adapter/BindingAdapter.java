/*
 * RecyclerView adapter whose items describe themselves. Each item supplies its layout id as the
 * view type, binds its own data into the inflated binding, and is then set as a binding variable.
 * Positions are read again from the holder at each callback and checked before the item at that
 * position receives attach, detach or recycle. The list-editing methods change only the backing
 * list, so callers must send the matching notify call themselves.
 */
package com.minovex.common.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

public class BindingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<AdapterItem> items = new ArrayList<>();

    /**
     * Holds the holders currently on screen. They are held weakly, so the set never keeps a holder
     * alive. A holder is added on attach and removed on detach.
     */
    private Set<BindingViewHolder> attachedHolders = Collections.newSetFromMap(new WeakHashMap<BindingViewHolder, Boolean>());

    public BindingAdapter() {
        this(false);
    }

    public BindingAdapter(boolean hasStableIds) {
        setHasStableIds(hasStableIds);
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public long getItemId(int position) {

        if (!hasStableIds()) {
            return RecyclerView.NO_ID;
        }
        if (position < 0 || items.isEmpty() || position >= items.size()) {
            return new Random().nextLong();
        }

        return items.get(position).getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The view type is inflated as a layout resource, so each layout gets its own holder pool.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), viewType, parent, false);
        return new BindingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's current position rather than the argument. A negative value means the
        // holder's item has gone, so binding is skipped.
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition < 0) {
            // skip update stale item
            return;
        }
        AdapterItem item = items.get(adapterPosition);
        BindingViewHolder viewHolder = (BindingViewHolder) holder;
        // The item fills the binding first. The holder then stores the item, sets it as the layout
        // variable and runs pending bindings at once, so the views show the data before layout.
        item.bind(viewHolder.binding, adapterPosition);
        viewHolder.bind(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {


        // An empty payload list means a full rebind, which the superclass routes to the
        // two-argument method. Otherwise only the first payload is used.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        int newPosition = holder.getAdapterPosition();
        AdapterItem item = items.get(newPosition);
        BindingViewHolder viewHolder = (BindingViewHolder) holder;

        item.bindWithPayload(viewHolder.binding, newPosition, payloads.get(0));
        viewHolder.bind(item);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        attachedHolders.add((BindingViewHolder) holder);
        int position = holder.getAdapterPosition();
        // The position can be -1 or past the end after removals, and in that case no item is told.
        if (items.size() > position && position >= 0) {
            items.get(position).onAttached();
        }

    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        attachedHolders.remove(holder);
        int position = holder.getAdapterPosition();
        if (items.size() > position && position >= 0) {
            items.get(position).onDetached();
        }

    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A holder recycled after its item was removed has no position, so no item's recycle runs
        // for it.
        int position = holder.getAdapterPosition();
        if (items.size() > position && position >= 0) {
            AdapterItem item = items.get(position);
            item.recycle(((BindingViewHolder) holder).binding);
        }

    }

    public ArrayList<AdapterItem> getItems() {
        return items;
    }

    public AdapterItem getItem(int position) {
        return items.get(position);
    }

    public void addItem(AdapterItem item) {
        items.add(item);
    }

    public void addItems(Collection<? extends AdapterItem> newItems) {
        items.addAll(newItems);
    }

    public void insertItems(Collection<? extends AdapterItem> newItems, int position) {
        // Positions outside 0 to size are ignored silently; a position equal to size appends.
        if (position >= 0 && position <= items.size()) {
            items.addAll(position, newItems);
        }
    }

    public int removeItem(AdapterItem item) {
        // Uses equals and finds the first match. If the item is absent, -1 is returned and nothing
        // changes.
        int index = indexOf(item);
        if (index < 0) {
            return index;
        }
        items.remove(item);

        return index;
    }

    public void clearItems() {
        items.clear();
    }

    public int indexOf(AdapterItem item) {
        return items.indexOf(item);
    }

    public void refreshItem(AdapterItem item) {
        int index = indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }


    public class BindingViewHolder extends RecyclerView.ViewHolder {
        final ViewDataBinding binding;
        private AdapterItem boundItem;

        public BindingViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(AdapterItem item) {
            boundItem = item;
            binding.setVariable(item.getVariableId(), item);
            binding.executePendingBindings();
        }

    }

    /**
     * Each list entry implements this contract. getViewType must return a layout resource id
     * because it is inflated as one, and getVariableId names the binding variable that receives
     * the item.
     */
    public interface AdapterItem {
        /**
         * @return The layout id
         */
        int getViewType();

        void bind(ViewDataBinding binding, int position);

        void bindWithPayload(ViewDataBinding binding, int position, Object payload);

        int getVariableId();

        long getItemId(int position);

        void onAttached();

        void onDetached();

        void recycle(ViewDataBinding binding);

        void release();

        void refresh();
    }



    public void resetItems() {
        clearItems();
    }

    public void insertItemsAt(int position, Collection<? extends AdapterItem> newItems) {
        if(newItems==null){
            return;
        }
        // Unlike insertItems there is no range check, so a bad position makes the list throw
        // IndexOutOfBoundsException; a null collection is ignored.
        items.addAll(position, newItems);
    }
}
