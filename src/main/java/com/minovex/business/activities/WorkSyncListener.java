/*
 * Keeps an activities list in step with artwork changes from a ColorImgObservable. start registers
 * the observer and stop unregisters it. Change events are matched by work id against images inside
 * grid rows and pieces inside jigsaw rows, and save events copy progress into them. When the
 * matched work is the current image, the item's view, level threshold, unlock flag, row position
 * and next row position go to the reveal callback, and the current id is cleared after any match.
 */
package com.minovex.business.activities;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.activities.adapter.ActivitiesBaseItem;
import com.minovex.business.activities.adapter.ActivitiesGridItem;
import com.minovex.business.activities.adapter.ActivitiesJgsItem;
import com.minovex.business.daily.jgs.DailyJgsViewHolder;
import com.minovex.business.daily.jgs.DailyJigsawAdapter;
import com.minovex.common.adapter.BindingAdapter;
import com.minovex.common.image.ImageInfo;
import com.minovex.common.image.ImageItem;
import com.minovex.data.observer.ColorImgObservable;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;

import com.minovex.business.current.CurrentImage;

import java.util.List;

public class WorkSyncListener {
    private BindingAdapter adapter;
    private ColorImgObservable dataSource;
    private ItemRevealCallback callback;

    public void start(Context context, BindingAdapter adapter, ItemRevealCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
        dataSource = new ColorImgObservable(context) {
            @Override
            protected void onWorkChanged(String workId, int artifactState, String quote) {
                WorkSyncListener.this.onWorkChanged(workId, artifactState, quote);
            }

            @Override
            protected void onWorkSaved(String workId, MyWorkEntity entity) {
                WorkSyncListener.this.onWorkSaved(workId, entity);
            }
        };
        // Events arrive only after register and reach onWorkChanged and onWorkSaved through the
        // forwarders above.
        dataSource.register();
    }

    public void stop() {
        // Calling stop before start does nothing.
        if (dataSource != null) {
            dataSource.unregister();
        }
    }

    private void onWorkChanged(String workId, int artifactState, String quote) {
        List<BindingAdapter.AdapterItem> list = adapter.getItems();
        int pos = 0;
        int size = list.size();
        while (pos < size) {
            BindingAdapter.AdapterItem item = list.get(pos);
            if (item instanceof ActivitiesGridItem) {
                // Grid rows are always scanned, and a match there does not end the loop.
                updateLevelItem(pos, (ActivitiesGridItem) item, workId, artifactState, quote);
            } else if (item instanceof ActivitiesJgsItem) {
                // Jigsaw rows react only to state 3, and the first matching piece ends the scan.
                if (artifactState == 3) {
                    boolean result = markItemDone(((ActivitiesJgsItem) item).adapter, workId);
                    if (result) {
                        break;
                    }
                }
            }
            pos++;
        }
    }

    private boolean updateLevelItem(int pos, ActivitiesGridItem item, String workId,
                                    int artifactState, String quote) {
        for (BindingAdapter.AdapterItem adapterItem : item.adapter.getItems()) {
            if (!(adapterItem instanceof ImageItem)) {
                continue;
            }
            ImageItem pngImageItem = (ImageItem) adapterItem;
            ImageInfo data = pngImageItem.data;
            if (TextUtils.equals(data.id, workId)) {
                applyState(data, artifactState, quote);
                pngImageItem.updateLoadMode();
                item.adapter.refreshItem(adapterItem);
                // The reveal fires only for the image the user currently has open.
                if (TextUtils.equals(CurrentImage.getInstance().getCurrentId(false), data.id) && callback != null) {
                    callback.reveal(pngImageItem.getRootView(), item.getThreshold(),
                            item.isAllUnlocked(), pos, findNextPos(pos));
                }
                // Runs on any match, even when the matched image was not the current one.
                CurrentImage.getInstance().setCurrentId("");
                return true;
            }
        }
        return false;
    }

    private static void applyState(ImageInfo imageInfo, int artifactState, String quote) {
        // State 3 clears the artifact and thumbnail and resets state to 0 and progress to -1;
        // state 2 is copied; any other state leaves artifactState as is.
        if (artifactState == 3) {
            imageInfo.artifactUrl = null;
            imageInfo.thumbUrl = null;
            imageInfo.artifactState = 0;
            imageInfo.progress = -1;
        } else if (artifactState == 2) {
            imageInfo.artifactState = 2;
        }
        // The quote is overwritten for every state, including with null.
        imageInfo.quotes = quote;
    }

    private boolean markItemDone(DailyJigsawAdapter adapter, String workId) {
        DailyJigsawAdapter.ItemLocation target = adapter.findLocation(workId);
        if (target == null) return false;
        ImgEntity item = target.bean.pieces[target.pieceIndex];
        item.setArtifactState(0);
        item.setProgress(-1);
        // Passing pieceIndex as payload lets only that piece rebind.
        adapter.notifyItemChanged(target.adapterPosition, target.pieceIndex);
        return true;
    }

    private void onWorkSaved(String workId, MyWorkEntity myWorkEntity) {
        List<BindingAdapter.AdapterItem> list = adapter.getItems();
        int i = 0;
        int size = list.size();
        while (i < size) {
            BindingAdapter.AdapterItem item = list.get(i);
            // The first grid or jigsaw row holding the work ends the scan.
            if (item instanceof ActivitiesGridItem
                    && updateProgress(((ActivitiesGridItem) item).adapter, workId, myWorkEntity.getProgress())) {
                break;
            } else if (item instanceof ActivitiesJgsItem
                    && refreshItem(i, (ActivitiesJgsItem) item, workId, myWorkEntity)) {
                break;
            }
            i++;
        }
    }

    private boolean updateProgress(BindingAdapter adapter, String workId, int progress) {
        for (BindingAdapter.AdapterItem adapterItem : adapter.getItems()) {
            if (!(adapterItem instanceof ImageItem)) {
                continue;
            }
            ImageInfo data = ((ImageItem) adapterItem).data;
            if (TextUtils.equals(data.id, workId)) {
                // Only the model field changes and no refresh is requested, so the new progress
                // shows on the next rebind.
                data.progress = progress;
                return true;
            }
        }
        return false;
    }

    private boolean refreshItem(int gridIndex, ActivitiesJgsItem jgsItem, String workId,
                                MyWorkEntity myWorkEntity) {
        DailyJigsawAdapter adapter = jgsItem.adapter;
        DailyJigsawAdapter.ItemLocation target = adapter.findLocation(workId);
        if (target == null) return false;
        ImgEntity item = target.bean.pieces[target.pieceIndex];
        item.setArtifactState(myWorkEntity.getArtifactState());
        item.setProgress(myWorkEntity.getProgress());
        adapter.notifyItemChanged(target.adapterPosition, target.pieceIndex);
        if (TextUtils.equals(CurrentImage.getInstance().getCurrentId(false), workId) && callback != null) {
            // Can be null when the nested list is hidden or the holder is not bound.
            View imageView = findItemView(jgsItem.getRecyclerViewIfShown(), workId, adapter);
            int itemCount = jgsItem.getThreshold();
            callback.reveal(imageView, itemCount, jgsItem.isAllUnlocked(), gridIndex,
                    findNextPos(gridIndex));
        }
        CurrentImage.getInstance().setCurrentId("");
        return true;
    }

    /**
     * Returns null when the list is null, the id is not found or the holder is not bound.
     */
    private View findItemView(RecyclerView rv, String id, DailyJigsawAdapter adapter) {
        if (rv == null) return null;
        DailyJigsawAdapter.ItemLocation location = adapter.findLocation(id);
        if (location == null) return null;
        DailyJgsViewHolder holder = (DailyJgsViewHolder) rv.findViewHolderForAdapterPosition(location.adapterPosition);
        if (holder == null) return null;
        // The piece at pieceIndex is used.
        return holder.itemViews.itemViews[location.pieceIndex].image;
    }

    /**
     * Finds the first base item after pos, or -1: with items [grid, header, grid] and pos 0, a
     * non-base header at 1 gives 2.
     */
    private int findNextPos(int pos) {
        List<BindingAdapter.AdapterItem> list = adapter.getItems();
        int size = list.size();
        for (int i = pos + 1; i < size; i++) {
            BindingAdapter.AdapterItem item = list.get(i);
            if (item instanceof ActivitiesBaseItem) {
                return i;
            }
        }
        return -1;
    }

    interface ItemRevealCallback {
        void reveal(View itemRootView, int levelItemCount, boolean isAllUnlocked,
                    int targetPos, int nextPos);
    }
}
