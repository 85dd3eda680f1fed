/*
 * Card holding one level of an activity as a two-column grid of lockable challenge tiles.
 * updateState() compares the activity's current level with this card's threshold. Above it every
 * tile unlocks; below it every tile locks. At the threshold, tiles unlock row by row, and the
 * furthest unlocked index is kept in LevelProgress so it only grows. The constructor runs
 * updateState() once before any bind. bind() attaches the grid and reuses one adapter and one
 * decoration.
 */
package com.minovex.business.activities.adapter;

import android.content.Context;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.activities.ActivityImageLoader;
import com.minovex.business.activities.LevelProgress;
import com.minovex.common.adapter.BindingAdapter;
import com.minovex.common.image.ImageInfo;
import com.minovex.common.image.ItemSpacingDecoration;
import com.minovex.databinding.RecyclerCardBinding;
import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesGridItem extends ActivitiesBaseItem {
    public final BindingAdapter adapter = new BindingAdapter();
    private RecyclerCardBinding binding;
    private ItemSpacingDecoration itemDecoration;
    private int itemsPerRow;
    private String activityId;

    public ActivitiesGridItem(List<ActivitiesChallengeItem> data,
                              String title, String subtitle, int threshold,
                              boolean isLast, RecyclerView.RecycledViewPool viewPool, int itemsPerRow,
                              String activityId, String imageUrl) {
        // Threshold 0 marks the first card, so its top connector is hidden; isLast hides the
        // bottom one.
        super(title, subtitle, threshold == 0, isLast, viewPool, threshold, imageUrl);
        this.itemsPerRow = itemsPerRow;
        this.activityId = activityId;
        this.adapter.addItems(data);
        updateState();
    }

    @Override
    public void bind(ViewDataBinding binding, int position) {
        super.bind(binding, position);
        this.binding = (RecyclerCardBinding) binding;
        RecyclerView recyclerView = this.binding.recyclerView;
        Context context = recyclerView.getContext();
        // The layout always has 2 columns. itemsPerRow is used only to group tiles into unlock
        // rows in updateState().
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Created once and re-added on each bind. The base bind has already removed all
        // decorations, so it never appears twice.
        if (this.itemDecoration == null) {
            itemDecoration = new ItemSpacingDecoration(context, false,
                    context.getResources().getDimensionPixelOffset(R.dimen.s12));
        }
        recyclerView.addItemDecoration(itemDecoration);
        // Setting the same adapter again would make the RecyclerView discard and rebind every
        // tile.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
    }


    @Override
    public void updateState() {
        int progress = LevelProgress.getCurLevel(this.activityId);
        ArrayList<BindingAdapter.AdapterItem> data = adapter.getItems();
        if (progress > threshold) {
            hasProgress = true;
            for (BindingAdapter.AdapterItem b : data) {
                ((ActivitiesChallengeItem) b).setLocked(false);
            }
        } else if (progress >= threshold) {
            hasProgress = true;
            // Find the last item that is started or finished
            int maxUnlockPos = -1;
            int size = data.size();
            for (int i = size - 1; i >= 0; i--) {
                ActivitiesChallengeItem imgItem = (ActivitiesChallengeItem) data.get(i);
                ImageInfo imageInfo = imgItem.data;
                if (imageInfo.progress >= 0 || imageInfo.artifactState == 2) {
                    maxUnlockPos = i;
                    break;
                }

            }
            // Example with itemsPerRow 2. If the last started tile is at index 2, index is 3, and
            // checkEnd = (3/2+1)*2-1 = 3: the rest of that row opens. If it is at index 3, index
            // is 4 and the row 2–3 is checked. If both tiles are finished, checkEnd is 5 and the
            // next row opens; otherwise it is 3. If nothing is started, checkEnd is -1+2 = 1, the
            // first row.
            int index = maxUnlockPos + 1;
            int checkEnd;
            if (index % itemsPerRow == 0) {
                boolean isFinished = true;
                // Walks back over the row ending at maxUnlockPos and stops at index 0 when
                // maxUnlockPos is -1.
                for (int i = maxUnlockPos; i > maxUnlockPos - itemsPerRow; i--) {
                    if (i < 0) {
                        break;
                    }
                    ImageInfo imageInfo = ((ActivitiesChallengeItem) data.get(i)).data;
                    if (imageInfo.progress < 1000 && imageInfo.artifactState != 2) {
                        isFinished = false;
                        break;
                    }
                }
                checkEnd = isFinished ? maxUnlockPos + itemsPerRow : maxUnlockPos;
            } else {
                checkEnd = (index / itemsPerRow + 1) * itemsPerRow - 1;
            }

            int curEnd = LevelProgress.getInnerUnlockEndPos(activityId);

            // The stored end only grows. A smaller computed end is raised to the stored one, so
            // tiles unlocked earlier never lock again.
            if (checkEnd > curEnd) {
                LevelProgress.setInnerUnlockEndPos(activityId, checkEnd);

            } else if (checkEnd < curEnd) {
                checkEnd = curEnd;
            }
            for (int i = 0; i <= checkEnd; i++) {
                // checkEnd may point past the last tile, for example 5 in a 4-tile grid, so the
                // loop stops at size.
                if (i >= size) {
                    break;
                }
                ((ActivitiesChallengeItem) data.get(i)).setLocked(false);
            }

            for (int i = checkEnd + 1; i < size; i++) {
                ((ActivitiesChallengeItem) data.get(i)).setLocked(true);

            }

        } else {
            hasProgress = false;
            for (BindingAdapter.AdapterItem b : data) {
                ((ActivitiesChallengeItem) b).setLocked(true);
            }
        }

        // Refreshes the dot and lines on the last held binding, since a level change can flip
        // hasProgress after bind.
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
     * Despite the name, this checks completion: true only if every challenge tile is finished
     * (artifactState 2 or progress 1000). Other item types are skipped, and an empty list returns
     * true.
     */
    public boolean isAllUnlocked() {
        ArrayList<BindingAdapter.AdapterItem> data = adapter.getItems();
        boolean isUnLock = true;
        for (BindingAdapter.AdapterItem b : data) {
            if (b instanceof ActivitiesChallengeItem) {
                ImageInfo imageInfo = ((ActivitiesChallengeItem) b).data;
                if (!(imageInfo.artifactState == 2 || imageInfo.progress == 1000)) {
                    isUnLock = false;
                    break;
                }
            }
        }
        return isUnLock;
    }
}
