/*
 * Feeds ColorRegion items into a horizontal RecyclerView of color circles and drives their fill
 * and removal animations. Items are filtered when set: finished or animating regions are dropped.
 * Binding picks one of three paths from each region's flags. A region marked disabled plays a
 * removal animation. A locked region plays a fill animation. Any other region resets its
 * animations, or, if it is still animating, triggers a posted purge. The neighbour lookups skip
 * animating regions so navigation never lands on an item that is leaving.
 */
package com.minovex.business.color.widget;

import android.animation.Animator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.abtest.ABTestManager;
import com.minovex.business.color.draw.hint.DebugLog;
import com.minovex.color.fill.view.NumberCircleDrawable;
import com.minovex.color.fill.view.ProgressDrawables;
import com.paintitfunny.colorbynumber.R;

import java.util.Iterator;
import java.util.List;

public class ColorSelectionAdapter extends RecyclerView.Adapter {
    private final RecyclerView recyclerView;
    /**
     * Shared by every holder this adapter creates, so all circles use the same radius, stroke and
     * path.
     */
    private final NumberCircleDrawable.DrawParams drawParams;
    private ColorClickListener clickListener;

    /**
     * The same list object the caller passed to setItems, so removals here also change the
     * caller's list.
     */
    private List<ColorRegion> items;

    /**
     * Keeps a reference to newItems and removes complete regions (filledCount == totalCount) and
     * animating regions from it in place. A null list leaves the adapter empty.
     */
    public void setItems(List<ColorRegion> newItems) {
        items = newItems;

        if (null != items) {
            for (Iterator<ColorRegion> iterator = items.iterator(); iterator.hasNext(); ) {
                ColorRegion colorRegion = iterator.next();
                if (colorRegion.filledCount == colorRegion.totalCount || colorRegion.animating) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ColorSelectionHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        releaseHolder((ColorSelectionHolder) holder);
    }

    public ColorSelectionAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The radius and stroke width must be final before ProgressDrawables.create runs at the
        // end, because the path is built from them.
        final Resources resources = recyclerView.getContext().getResources();
        drawParams = new NumberCircleDrawable.DrawParams();
        drawParams.pathStrokeWidth = resources.getDimensionPixelSize(R.dimen.cs_path_stroke_width);
        // The "six_color_disk" test switches between two sets of size and color resources.
        if(ABTestManager.getInstance().isOn("six_color_disk", "off")) {
            drawParams.radius = resources.getDimensionPixelSize(R.dimen.cs_circle_radius);
            drawParams.strokeWidth = resources.getDimensionPixelSize(R.dimen.cs_progress_width);
            drawParams.strokeColor = resources.getColor(R.color.cs_progress_bg_color);
            drawParams.progressColor = resources.getColor(R.color.cs_progress_color);
        } else {
            drawParams.radius = resources.getDimensionPixelSize(R.dimen.cs_circle_radius_old);
            drawParams.strokeWidth = resources.getDimensionPixelSize(R.dimen.cs_progress_width_old);
            drawParams.strokeColor = resources.getColor(R.color.cs_progress_bg_color_old);
            drawParams.progressColor = resources.getColor(R.color.cs_progress_color_old);
        }
        drawParams.textSize = resources.getDimensionPixelSize(R.dimen.cs_text_size);
        drawParams.path = ProgressDrawables.create(drawParams.radius, drawParams.strokeWidth);
    }

    /**
     * Scans from the end and gives up at the first non-animating region that is not the target. So
     * the result is true only when every item after colorRegion is animating. For example, in [A,
     * B(animating)], searching for A returns true, but in [A, C] it returns false. The comparison
     * is by identity, and items must be non-null.
     */
    public boolean containsItem(ColorRegion colorRegion) {
        for (int i = items.size() - 1; i >= 0; i--) {
            ColorRegion cr = items.get(i);
            if (cr == colorRegion) {
                return true;
            }
            if (!cr.animating) {
                return false;
            }
        }
        return false;
    }

    /**
     * Despite its parameter name, this matches on paletteIndex and returns the first match
     * together with its adapter position. It returns null when the list is null or when nothing
     * matches.
     */
    public Pair<ColorRegion, Integer> getPairAt(int colorId) {
        if (null == items) {
            return null;
        }
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ColorRegion colorRegion = items.get(i);
            if (colorRegion.paletteIndex == colorId) {
                return new Pair<>(colorRegion, i);
            }
        }

        return null;
    }

    /**
     * Returns the last non-animating region in list order whose paletteIndex is below
     * currentItemId. For example, with palette indexes [1, 3, 5] and current 5, it returns region
     * 3 at position 1. It returns null if no region qualifies.
     */
    public Pair<ColorRegion, Integer> getPairBefore(int currentItemId) {
        int size = items.size();
        if (size == 0) {
            return null;
        }
        for (int i = size - 1; i >= 0; i--) {
            ColorRegion colorRegion = items.get(i);
            if (colorRegion.paletteIndex < currentItemId) {
                if (!colorRegion.animating) {
                    return new Pair<>(colorRegion, i);
                }
            }
        }

        return null;
    }

    /**
     * Mirrors getPairBefore from the front: it returns the first non-animating region whose
     * paletteIndex exceeds currentItemId.
     */
    public Pair<ColorRegion, Integer> getPairAfter(int currentItemId) {
        int size = items.size();
        if (size == 0) {
            return null;
        }
        for (int i = 0; i < size; i++) {
            ColorRegion colorRegion = items.get(i);
            if (colorRegion.paletteIndex > currentItemId) {
                if (!colorRegion.animating) {
                    return new Pair<>(colorRegion, i);
                }
            }
        }

        return null;
    }

    public void setColorClickListener(ColorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Lets the base adapter handle recycling first, then frees the holder's own resources.
     */
    public void releaseHolder(@NonNull ColorSelectionHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    @NonNull
    public ColorSelectionHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return ColorSelectionHolder.create(parent.getContext(), parent, drawParams);
    }

    public void bindHolder(@NonNull final ColorSelectionHolder holder, int position) {
        final ColorRegion colorRegion = items.get(position);
        // The click lambda is created on every bind and routes back through onItemClicked, so the
        // position is read at click time.
        holder.bind(colorRegion, (region, holder1) -> onItemClicked(region, holder1));

        final View itemView = holder.itemView;
        // The selected circle (progressVisible) and a circle about to be removed show at full
        // size. All others shrink to 0.8, or to 0.77 under the six-color layout.
        if (colorRegion.progressVisible || colorRegion.disabled) {
            itemView.setScaleX(1.0f);
            itemView.setScaleY(1.0f);
        } else {
            float scale = 0.8f;
            if(ABTestManager.getInstance().isOn("six_color_disk", "off")) {
                scale = 0.77f;
            }
            itemView.setScaleX(scale);
            itemView.setScaleY(scale);
        }

        // Clearing disabled and setting animating means a rebind will not replay the removal. It
        // also makes the neighbour lookups and setItems skip this region.
        if (colorRegion.disabled) {
            colorRegion.disabled = false;
            colorRegion.locked = false;
            colorRegion.animating = true;
            holder.startRemoveAnimation(new ColorSelectionHolder.RemoveCallback() {
                @Override
                public void onStart(int index) {
                    // Pins the holder so RecyclerView cannot reuse it for another item while the
                    // removal animation runs.
                    holder.setIsRecyclable(false);
                    if (colorRegion.listener != null) {
                        colorRegion.listener.onRegionStart(colorRegion, holder, index);
                    }
                }

                @Override
                public void onEnd() {
                    holder.cancelAnimations();
                    holder.setIsRecyclable(true);
                    if (colorRegion.listener != null) {
                        colorRegion.listener.onRegionEnd(colorRegion, holder, holder.getAdapterPosition());
                        // Clearing the listener ensures the region's callbacks fire at most once,
                        // whether the animation ends or is cancelled.
                        colorRegion.listener = null;
                    }
                }

                @Override
                public void onCancel() {
                    holder.setIsRecyclable(true);
                    holder.cancelAnimations();
                    if (colorRegion.listener != null) {
                        colorRegion.listener.onRegionCancel(colorRegion, holder, holder.getAdapterPosition());
                        colorRegion.listener = null;
                    }
                }
            });
        } else if (colorRegion.locked) {
            // Cleared before animating, so a rebind during the fill takes the plain path instead
            // of starting a second fill.
            colorRegion.locked = false;
            holder.animateFill(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    holder.setIsRecyclable(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (null != animation) {
                        animation.removeListener(this);
                    }
                    // Posting defers the adapter notification until after the animator callback
                    // returns, rather than changing the list from inside it.
                    recyclerView.post(() -> refreshAfterEnd(holder));
                }

                private void refreshAfterEnd(ColorSelectionHolder holder) {
                    int position = holder.getAdapterPosition();
                    // A position of -1 means the holder no longer maps to an item, so the whole
                    // list is refreshed instead of one row.
                    if (position == -1) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemChanged(position);
                    }
                    holder.setIsRecyclable(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (null != animation) {
                        animation.removeListener(this);
                    }
                    recyclerView.post(() -> refreshAfterCancel(holder));
                }

                private void refreshAfterCancel(ColorSelectionHolder holder) {
                    notifyDataSetChanged();
                    holder.setIsRecyclable(true);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        } else {
            // An ordinary region drops any leftover animation state from its previous use.
            if (!colorRegion.animating) {
                DebugLog.log("onBind resetAnim " + colorRegion.paletteIndex);
                holder.cancelAnimations();
            } else {
                DebugLog.log("onBind removing item " + colorRegion.paletteIndex);
                // A region still marked animating should not be shown, so the holder is cleared. A
                // posted task then strips every animating region from items and refreshes the
                // whole list.
                holder.recycle();
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Iterator<ColorRegion> iterator = items.iterator(); iterator.hasNext(); ) {
                            ColorRegion cr = iterator.next();
                            if (cr.animating) {
                                iterator.remove();
                            }
                        }

                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    private void onItemClicked(ColorRegion region, ColorSelectionHolder holder) {
        // getAdapterPosition is -1 when the holder is no longer bound, and such clicks are
        // dropped.
        int position = holder.getAdapterPosition();
        if (null != clickListener && position >= 0) {
            clickListener.onColorClick(position, region);
        }
    }

    /**
     * Both branches remove the region from items and refresh the whole list, so the position
     * argument does not affect the outcome.
     */
    public void updateItem(ColorRegion region, int position) {
        if (position == -1) {
            position = items.indexOf(region);
            items.remove(region);
            notifyDataSetChanged();
        } else {
            items.remove(region);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    public List<ColorRegion> getItems() {
        return items;
    }
}
