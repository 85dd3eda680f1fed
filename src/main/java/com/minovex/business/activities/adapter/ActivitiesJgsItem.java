/*
 * Card holding one level of an activity as a vertical list of jigsaw rows, each bean with four
 * pieces, shown by a DailyJigsawAdapter. updateState() follows the same level-versus-threshold
 * rules as the picture grid, applied to whole rows. Above the threshold every bean gets enabled
 * false; below it every bean gets enabled true. Each bean's previous enabled value is first copied
 * into completed. Every bind registers an UnlockListener that attaches an unlock record to the
 * matching piece and refreshes its row. The owner must call stopListening() to unregister it.
 */
package com.minovex.business.activities.adapter;

import android.content.Context;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.activities.ActivityImageLoader;
import com.minovex.business.activities.LevelProgress;
import com.minovex.business.daily.jgs.BusinessJgsBean;
import com.minovex.business.daily.jgs.DailyJigsawAdapter;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.data.db.entities.UnlockRecordEntity;
import com.minovex.data.observer.UnlockListener;
import com.minovex.databinding.RecyclerCardBinding;
import com.paintitfunny.colorbynumber.R;

import java.util.List;

public class ActivitiesJgsItem extends ActivitiesBaseItem {
    public final DailyJigsawAdapter adapter = new DailyJigsawAdapter(DailyJigsawAdapter.STYLE_ACTIVITIES);
    private RecyclerCardBinding binding;
    private RecyclerView recyclerView;

    private String activityId;
    private UnlockListener unlockListener;

    /**
     * Used in updateState() as the number of beans per unlock group and as a divisor there.
     */
    private int rowCount;

    public ActivitiesJgsItem(List<BusinessJgsBean> data,
                             String title, String subtitle, int threshold,
                             boolean isLast, DailyJigsawAdapter.OnItemActionListener listener,
                             RecyclerView.RecycledViewPool viewPool, int totalCount,
                             String activityId, String imageUrl) {
        super(title, subtitle, threshold == 0, isLast, viewPool, threshold, imageUrl);
        // Ceiling of totalCount / 4: 10 gives 3 and 8 gives 2. A totalCount of 0 makes this 0,
        // which the equal-threshold branch would then divide by.
        rowCount = totalCount % 4 == 0 ? totalCount / 4 : totalCount / 4 + 1;
        this.activityId = activityId;
        adapter.setOnItemActionListener(listener);
        adapter.addItems(data);
        adapter.setTopic(imageUrl);
        // Runs before any bind, so binding is still null and only the bean flags change.
        updateState();

    }

    @Override
    public void bind(ViewDataBinding binding, int position) {
        super.bind(binding, position);
        this.binding = (RecyclerCardBinding) binding;
        recyclerView = this.binding.recyclerView;
        Context context = recyclerView.getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (this.recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }

        // A new listener is created and registered on every bind; the previous one is unregistered
        // first, so only the latest one held here stays registered.
        stopListening();
        // The listener reports unlocks by piece id; unlockItem() turns each report into a row
        // refresh.
        unlockListener = new UnlockListener(recyclerView.getContext()) {
            @Override
            protected void onUnlock(String id) {
                unlockItem(id);
            }
        };
        unlockListener.register();
    }

    @Override
    public void updateState() {
        int progress = LevelProgress.getCurLevel(activityId);
        List<BusinessJgsBean> data = adapter.getItems();
        if (progress > threshold) {
            hasProgress = true;
            for (BusinessJgsBean b : data) {
                // completed keeps the flag from before this update, then the bean is marked
                // unlocked.
                b.completed = b.enabled;
                b.enabled = false;
            }
        } else if (progress >= threshold) {
            hasProgress = true;
            // Find the last row that has a started or finished picture
            int maxUnlockPos = -1;
            int size = data.size();
            BusinessJgsBean bean = null;
            for (int i = size - 1; i >= 0; i--) {
                bean = data.get(i);
                boolean started = false;
                // Checks the pieces from the last one back, so each bean must hold at least four
                // pieces.
                for (int j = 3; j >= 0; j--) {
                    ImgEntityAccessProxy entity = bean.pieces[j];
                    if (entity.getProgress() >= 0 || entity.getArtifactState() == 2) {
                        maxUnlockPos = i;
                        started = true;
                        break;
                    }
                }
                if (started) {
                    break;
                }
            }

            // Example with rowCount 3 and 6 beans. If the last started bean is index 3, index is
            // 4, and checkEnd = (4/3+1)*3-1 = 5. If it is index 2, index is 3, and beans 2, 1 and
            // 0 must have all four pieces done for checkEnd to be 5; otherwise it is 2. If nothing
            // is started, checkEnd is -1+3 = 2.
            int index = maxUnlockPos + 1;
            int checkEnd;
            if (index % rowCount == 0) {
                boolean isFinished = true;
                for (int i = maxUnlockPos; i > maxUnlockPos - rowCount; i--) {
                    if (i < 0) {
                        break;
                    }
                    for (int j = 0; j < 4; j++) {
                        ImgEntityAccessProxy entity = data.get(i).pieces[j];
                        if (entity.getProgress() < 1000 && entity.getArtifactState() != 2) {
                            isFinished = false;
                            break;
                        }
                    }
                    if (!isFinished) {
                        break;
                    }
                }
                checkEnd = isFinished ? maxUnlockPos + rowCount : maxUnlockPos;
            } else {
                checkEnd = (index / rowCount + 1) * rowCount - 1;
            }

            // After this, curEnd is the larger of the stored and computed ends, and only a larger
            // computed end is persisted, so rows never lock again.
            int curEnd = LevelProgress.getInnerUnlockEndPos(activityId);
            if (checkEnd > curEnd) {
                LevelProgress.setInnerUnlockEndPos(activityId, checkEnd);

                curEnd = checkEnd;
            } else if (checkEnd >= curEnd) {
                curEnd = checkEnd;
            }
            for (int i = 0; i < size; i++) {
                BusinessJgsBean b = data.get(i);
                b.completed = b.enabled;
                // Beans up to curEnd get enabled false and later beans get true; the loop is
                // bounded by size, so a curEnd past the end is harmless.
                if (i <= curEnd) {
                    b.enabled = false;
                } else {
                    b.enabled = true;
                }
            }
        } else {
            hasProgress = false;
            for (BusinessJgsBean b : data) {
                b.completed = b.enabled;
                b.enabled = true;
            }
        }

        if (binding != null) {
            binding.line1.setVisibility(hideStart ? View.INVISIBLE : View.VISIBLE);
            binding.line2.setVisibility(hideEnd ? View.GONE : View.VISIBLE);
            if (hasProgress) {
                ActivityImageLoader.loadFinishLabel(binding.dot, imageUrl);
            } else {
                binding.dot.setImageResource(R.drawable.bg_dot_dp7);
            }
        }
    }

    /**
     * Ids the adapter cannot find are ignored. The record is stamped with the current time, and
     * the whole row is rebound because no payload is passed.
     */
    private void unlockItem(String id) {
        DailyJigsawAdapter.ItemLocation loc = adapter.findLocation(id);
        if (loc == null) {
            return;
        }
        ImgEntityAccessProxy entity = loc.bean.pieces[loc.pieceIndex];
        UnlockRecordEntity recordEntity = new UnlockRecordEntity();
        recordEntity.setId(entity.getId());
        recordEntity.setUnlockTime(System.currentTimeMillis());
        entity.setUnlockRecordEntity(recordEntity);
        adapter.notifyItemChanged(loc.adapterPosition, null);
    }

    /**
     * Safe to call more than once. bind calls it before registering a new listener, and the owner
     * should call it when the card goes away.
     */
    public void stopListening() {
        if (unlockListener != null) {
            unlockListener.unregister();
            unlockListener = null;
        }
    }

    /**
     * True only when every bean reports all its pieces ready; an empty list returns true.
     */
    public boolean isAllUnlocked() {
        List<BusinessJgsBean> data = adapter.getItems();
        for (BusinessJgsBean bean : data) {
            if (!bean.allPiecesReady()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The field keeps the last RecyclerView after unbinding, so it is handed out only while the
     * item is bound.
     */
    public RecyclerView getRecyclerViewIfShown() {
        if (bound) {
            return recyclerView;
        }
        return null;
    }


}
