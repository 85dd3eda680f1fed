/*
 * Holds the bonus list in one mutable list that subclasses fill through getItems. Each item
 * decides its view type: header entries get the header layout and EmptyLibraryItemViewHolder,
 * pictures get the gallery layout. Each bind installs a click listener that finds the entry when
 * tapped and passes it to the overridable onItemClick, and recycled holders release and clear
 * their picture.
 */
package com.minovex.business.library.bonus;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the bonus list: a full-width header card, then the pictures in two columns. A tap on
 * any entry (the header's picture is null) goes to onItemClick.
 */
public abstract class LibraryAdapter extends RecyclerView.Adapter<LibraryItemViewHolder> {
    private final List<LibraryItem> items = new ArrayList<>();
    private final int thumbSize;
    private final Rect visibleRect = new Rect();

    public LibraryAdapter(Context context) {
        // Measured once at construction from the screen; the sizes don't change afterwards, even
        // on rotation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        visibleRect.set(0, 0, dm.widthPixels, dm.heightPixels);
        // Half the screen width per cell; on a 1080 px wide screen each thumbnail is 540 px.
        thumbSize = dm.widthPixels / 2;
    }

    /**
     * The live list; callers that change it notify the adapter.
     */
    public List<LibraryItem> getItems() {
        return items;
    }

    /**
     * Does nothing by default; subclasses override it to react to taps.
     */
    protected void onItemClick(int position, LibraryItem item, ImageView shareView, Object tag) {
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public LibraryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LibraryItem.TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_library_bonus_header, parent, false);
            return new EmptyLibraryItemViewHolder(view, thumbSize, visibleRect);
        }
        View view = inflater.inflate(R.layout.item_library_gallery, parent, false);
        return new LibraryItemViewHolder(view, thumbSize, visibleRect);
    }

    @Override
    public void onBindViewHolder(@NonNull LibraryItemViewHolder holder, int position) {
        LibraryItem item = items.get(position);
        // Header entries have no picture, so only picture entries are bound and the header layout
        // stays as inflated.
        if (item.imgEntity != null) {
            holder.bind(item.imgEntity, position, true);
        }
        // Falls back to the whole item view for layouts without a rootLayout.
        View clickView = holder.rootLayout != null ? holder.rootLayout : holder.itemView;
        clickView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind, so entries that moved
            // since binding still resolve correctly; taps on a holder being removed, or with an
            // index past the end, are ignored.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && pos < items.size()) {
                onItemClick(pos, items.get(pos), holder.imageView, holder.getTag());
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull LibraryItemViewHolder holder) {
        super.onViewRecycled(holder);
        // The holder lets go of its resources and then its image before it is reused for another
        // entry.
        holder.release();
        holder.clearImage();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
