/*
 * Binds a list of GalleryItem entries to LibraryGalleryHolder views sized by a thumbnail width
 * computed once from the screen. The RecyclerView attach, detach and recycle callbacks are routed
 * through public onHolder methods, which start, pause and recycle each holder's GIF playback. A
 * weak set of live holders lets pauseHolders and resumeHolders act on all of them at once. Clicks
 * are reported to ShowRateTracker with a type and source derived from sourceType and the item's
 * access data. A single releasables set is handed to every holder, and releaseAll releases and
 * empties it.
 */
package com.minovex.business.library.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateTracker;
import com.minovex.common.share.DeviceUtils;
import com.minovex.common.share.TextureSizeUtils;
import com.paintitfunny.colorbynumber.R;
import com.debug.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class LibraryGalleryAdapter extends RecyclerView.Adapter<LibraryGalleryHolder> {

    protected final Set<LibraryGalleryHolder.HolderRef> releasables;
    /**
     * Full display bounds in pixels taken from the constructor's context, passed to each holder.
     */
    protected final Rect screenRect;
    /**
     * Weak-keyed set, so a holder collected by the GC drops out even if it is never recycled.
     * Holders are added in onCreateViewHolder and at each bind, so one taken again from the pool
     * is tracked too, and removed in onHolderRecycled.
     */
    protected Set<LibraryGalleryHolder> holders = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Rounded by TextureSizeUtils from half the display width on tablets, or from the s174
     * dimension otherwise.
     */
    public final int thumbWidth;
    private int loadedCount = 0;
    private final List<GalleryItem> items;
    /**
     * Values 2 and 4 select special click-report sources in reportClick; the value is also passed
     * to each holder.
     */
    private int sourceType;
    private String galleryTag;

    /**
     * Clears after releasing, so a second call does nothing until new refs are added to the shared
     * set.
     */
    public void releaseAll() {
        for (LibraryGalleryHolder.HolderRef releasable : releasables) {
            releasable.release();
        }
        releasables.clear();
    }

    public LibraryGalleryAdapter(Context context, String galleryTag, int sourceType) {
        thumbWidth = TextureSizeUtils.roundToTextureSize(DeviceUtils.isTablet(context) ? context.getResources().getDisplayMetrics().widthPixels / 2 : context.getResources().getDimensionPixelSize(R.dimen.s174));
        this.sourceType = sourceType;
        items = new ArrayList<>();
        screenRect = new Rect();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenRect.set(0, 0, dm.widthPixels, dm.heightPixels);
        releasables = new HashSet<>();
        this.galleryTag = galleryTag;
    }

    public List<GalleryItem> getItems() {
        return items;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull LibraryGalleryHolder holder) {
        onHolderAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull LibraryGalleryHolder holder) {
        onHolderDetached(holder);
    }

    @Override
    public void onViewRecycled(@NonNull LibraryGalleryHolder holder) {
        onHolderRecycled(holder);
    }

    /**
     * Also reached from onViewDetachedFromWindow; runs the default handling first, then pauses the
     * holder's GIF.
     */
    public void onHolderDetached(@NonNull LibraryGalleryHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.pauseGif();
    }

    public void onHolderAttached(@NonNull LibraryGalleryHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.startGif();

    }

    /**
     * Acts on every holder still in the weak set, attached or not; resumeHolders restarts the same
     * set.
     */
    public void pauseHolders() {
        for (LibraryGalleryHolder holder : holders) {
            holder.stopGif();
        }
    }

    public void resumeHolders() {
        for (LibraryGalleryHolder holder : holders) {
            holder.restartGif();
        }
    }

    /**
     * Removes the holder after recycling, so pause and resume skip it until it is bound again.
     */
    public void onHolderRecycled(@NonNull LibraryGalleryHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
        holders.remove(holder);
    }

    /**
     * With sourceType 2, the click is reported as a theme-pack picture: CLICK_PURCHASE for access
     * 20, CLICK_VIDEO for access 10, CLICK_UNLOCK otherwise.
     */
    protected void reportClick(int position, ImgEntityAccessProxy data, ImageView imageView, Object tag) {
        PbnAnalyze.PicShowRate.Type type = PbnAnalyze.PicShowRate.Type.CLICK_UNLOCK;
        if (2 == sourceType) {
            if (data.getAccess() == 20) {
                type = PbnAnalyze.PicShowRate.Type.CLICK_PURCHASE;
            } else if (data.getAccess() == 10) {
                type = PbnAnalyze.PicShowRate.Type.CLICK_VIDEO;
            }
            ShowRateTracker.getInstance().trackClick(data.getId(), type, PbnAnalyze.PicShowRate.From.ThemePackPic);
        } else {
            // Other sources report CLICK_VIDEO for inaccessible items and CLICK_UNLOCK otherwise.
            if (!data.accessible()) {
                type = PbnAnalyze.PicShowRate.Type.CLICK_VIDEO;
            }
            if (4 == sourceType) {
                ShowRateTracker.getInstance().trackClick(data.getId(), type, PbnAnalyze.PicShowRate.From.NewDailyPic);
            } else {
                // A zero test flag reports by update type, day or releaseDate; any other update
                // type reports nothing. A nonzero flag reports as a test picture.
                if (data.getTestResFlag() == 0) {
                    if ("day".equals(data.getUpdateType())) {
                        ShowRateTracker.getInstance().trackClick(data.getId(), type, PbnAnalyze.PicShowRate.From.LibraryLevelPic);
                    } else if ("releaseDate".equals(data.getUpdateType())) {
                        ShowRateTracker.getInstance().trackClick(data.getId(), type, PbnAnalyze.PicShowRate.From.LibraryOpPic);
                    }
                } else {
                    ShowRateTracker.getInstance().trackClick(data.getId(), type, PbnAnalyze.PicShowRate.From.LibraryTestPic);
                }
            }
        }
    }

    /**
     * Overridable item layout; onCreateViewHolder inflates it without attaching it to the parent.
     */
    protected int getItemLayoutRes() {
        return R.layout.item_library_gallery;
    }

    @NonNull
    @Override
    public LibraryGalleryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutRes(), parent, false);
        LibraryGalleryHolder holder = new LibraryGalleryHolder(view, thumbWidth, screenRect, releasables, sourceType);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull LibraryGalleryHolder holder, int position) {
        GalleryItem item = items.get(position);
        holders.add(holder);
        holder.bind(item, position, galleryTag);
        // The listener captures this bind's position and item, so it is set again on every bind to
        // keep a reused view from reporting its previous item.
        holder.rootLayout.setOnClickListener(v -> reportClick(position, item.entity, holder.imageView, holder.getSource()));
        Logger.debug("LibraryGalleryAdapter", "bind " + holder.getGalleryItem().entity.getId());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
