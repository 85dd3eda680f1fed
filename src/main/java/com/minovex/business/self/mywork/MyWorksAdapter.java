/*
 * Backs a RecyclerView whose position 0 is a single profile header, so a work's adapter position
 * is always its list index plus one. Works whose status is not 2 sit ahead of a trailing status-2
 * block, and pinnedIndex tracks where that block starts. upsertItem and removeItem edit the list,
 * fire the matching notification and rescan pinnedIndex. Header data is kept in pendingState and
 * also pushed to the header holder once it exists.
 */
package com.minovex.business.self.mywork;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.abtest.ABTestManager;
import com.minovex.data.db.entities.MyWorkEntity;
import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class MyWorksAdapter extends RecyclerView.Adapter<SimpleViewHolder> {

    private final static int VIEW_TYPE_TITLE = 1;
    private final static int VIEW_TYPE_ITEM = 2;

    /**
     * Weak keys let holders that RecyclerView drops be garbage collected without an untrack call.
     * Only WorkItemHolder instances are added; resume/pauseHolders walk this set to control their
     * GIFs.
     */
    private Set<WorkItemHolder> boundHolders = Collections.newSetFromMap(new WeakHashMap<>());
    private List<MyWorkItem> items = new ArrayList<>();
    /**
     * Index in items of the first status-2 work, or NO_POSITION (-1) when there is none. setItems
     * takes it from the caller, and updatePinnedIndex recomputes it.
     */
    private int pinnedIndex = -1;
    private int displayMode = 0;

    //header
    private ProfileHeaderHolder titleHolder;
    private PendingState pendingState;
    Fragment fragment;

    public MyWorksAdapter(Fragment fragment) {
        this.fragment = fragment;
    }


    public List<MyWorkItem> getItems() {
        return items;
    }

    public boolean isListEmpty() {
        return items.isEmpty();
    }

    /**
     * Neither clearItems nor setItems notifies the RecyclerView, so the caller must do that after
     * changing the list.
     */
    public void clearItems() {
        items.clear();
        pinnedIndex = -1;
    }

    public void setItems(List<MyWorkItem> items, int pinnedIndex) {
        this.items.clear();
        this.items.addAll(items);
        this.pinnedIndex = pinnedIndex;
    }

    /**
     * Returns the adapter position rather than the list index: an id at index 0 gives 1, and an
     * unknown id gives NO_POSITION.
     */
    public int findPosition(String id) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (items.get(i).id.equals(id)) {
                return i+1;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Removes only the first item with this id and notifies position index+1 before pinnedIndex is
     * rescanned.
     */
    public boolean removeItem(String pid) {
        int index = 0;
        for (Iterator<MyWorkItem> iterator = items.iterator(); iterator.hasNext(); ) {
            MyWorkItem item = iterator.next();
            if (pid.equals(item.id)) {
                iterator.remove();
                notifyItemRemoved(index+1);
                updatePinnedIndex();
                return true;
            }
            index++;
        }
        return false;
    }

    public boolean upsertItem(String pid, MyWorkEntity entity) {
        int index = 0;
        boolean found = false;
        for (Iterator<MyWorkItem> iterator = items.iterator(); iterator.hasNext(); ) {
            MyWorkItem item = iterator.next();
            if (pid.equals(item.id)) {
                found = true;
                break;
            }
            index++;
        }

        if (found) {
            MyWorkItem workItem = items.get(index);
            int position;
            // A work that is already status 2 keeps its old entity and place. Otherwise it moves
            // to the head of the status-2 block, or to the end when there is no block. Example: in
            // [A0, B0, C2] with pinnedIndex 2, upserting A as status 2 gives position 1; removal
            // leaves [B, C], and insertion gives [B, A, C].
            if (entity.getStatus() == 2) {
                if (workItem.getEntity().getStatus() == 2) {
                    return true;
                }
                if (pinnedIndex == RecyclerView.NO_POSITION) {
                    position = items.size() - 1;
                    pinnedIndex = position;
                } else {
                    position = pinnedIndex - 1;
                    pinnedIndex--;
                }
            } else {
                // Any other status moves the work to the top, so C in [A, B, C] gives [C, A, B].
                position = 0;
            }
            // When the target equals the current index, only that row is redrawn. Otherwise all
            // rows from position 1 are refreshed after the move. A negative target, which arises
            // when pinnedIndex was 0, returns false without moving anything.
            if (position == index) {
                workItem.setEntity(entity);
                workItem.selected = true;
                notifyItemChanged(index + 1);
            } else if (position >= 0) {
                workItem.setEntity(entity);
                workItem.selected = true;
                items.remove(index);
                if (position > index) {
                    items.add(position, workItem);
                } else {
                    items.add(position, workItem);
                }

                notifyItemRangeChanged(1, items.size());
            } else {
                return false;
            }
            updatePinnedIndex();
            return true;
        } else {
            // A new work goes to the top, unless it is status 2. In that case it joins the head of
            // the pinned block or, when there is no block, the end of the list.
            int insertIndex = 0;
            if (entity.getStatus() == 2) {
                if (pinnedIndex == RecyclerView.NO_POSITION) {
                    pinnedIndex = items.size();
                    insertIndex = items.size();
                } else {
                    insertIndex = pinnedIndex;
                }
            }
            MyWorkItem newItem = new MyWorkItem(pid, entity);
            newItem.selected = true;
            items.add(insertIndex, newItem);
            notifyItemInserted(insertIndex + 1);
            updatePinnedIndex();
            return true;
        }
    }

    private void updatePinnedIndex() {
        int size = items.size();
        int index = 0;
        for (; index < size; index++) {
            if (items.get(index).getEntity().getStatus() == 2) {
                pinnedIndex = index;
                break;
            }
        }
        if (index == size) {
            pinnedIndex = RecyclerView.NO_POSITION;
        }
    }

    /**
     * The header holder is built once, reused for every header request and marked non-recyclable
     * so RecyclerView keeps it. Every other view type inflates a new WorkItemHolder.
     */
    @NonNull
    public SimpleViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_TITLE) {
            if (titleHolder != null) {
                return titleHolder;
            }
            View itemView =
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.item_myworks_title, parent, false);
            titleHolder = new ProfileHeaderHolder(itemView);
            titleHolder.setIsRecyclable(false);
            return titleHolder;
        } else {
            View itemView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_self, parent, false);
            return new WorkItemHolder(itemView);
        }
    }
    /**
     * The click listener captures the position at bind time, and it keeps that value until the row
     * is rebound.
     */
    public void bindHolder(@NonNull SimpleViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_TITLE) {
            ((ProfileHeaderHolder)holder).bindHeader(fragment,pendingState);
        } else {
            int workIndex = position - 1;
            MyWorkItem work = items.get(workIndex);
            WorkItemHolder itemHolder = (WorkItemHolder) holder;
            itemHolder.bind(work, workIndex);
            itemHolder.card.setOnClickListener(v -> onItemClick(position,work, itemHolder,v));
        }
    }

    private void onItemClick(int position, MyWorkItem item, WorkItemHolder holder, View v) {
        onBindItem(position,item, holder.image, holder.getTag());
    }

    /**
     * Does nothing here; a subclass overrides it to react to a card click, receiving the item, its
     * image view and the holder tag.
     */
    protected void onBindItem(int position,MyWorkItem item, ImageView image, Object tag) {

    }

    public void resumeHolders() {
        for (WorkItemHolder holder : boundHolders) {
            holder.resumeGif();
        }
    }

    public void pauseHolders() {
        for (WorkItemHolder holder : boundHolders) {
            holder.pauseGif();
        }
    }

    /**
     * Calls the superclass callback directly because onViewAttachedToWindow delegates here;
     * calling the override would recurse.
     */
    public void trackHolder(@NonNull SimpleViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof WorkItemHolder) {
            boundHolders.add((WorkItemHolder) holder);
        }

    }

    public void untrackHolder(@NonNull SimpleViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof WorkItemHolder) {
            boundHolders.remove(holder);
        }
    }

    public void recycleHolder(@NonNull SimpleViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof WorkItemHolder) {
            ((WorkItemHolder) holder).recycle();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @NonNull
    @Override
    public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull SimpleViewHolder holder) {
        trackHolder(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull SimpleViewHolder holder) {
        untrackHolder(holder);
    }

    @Override
    public void onViewRecycled(@NonNull SimpleViewHolder holder) {
        recycleHolder(holder);
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header, so an empty list still reports one row.
        return items.size() +1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 1) {
            return VIEW_TYPE_TITLE;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * Stores the profile before the header exists, so the first bindHeader gets it. The fragment
     * argument goes only to bindUser and does not replace the stored field.
     */
    public void setFragment(Fragment fragment, UserProfile info) {
        if(pendingState == null){
            pendingState = new PendingState();
        }
        pendingState.info = info;
        if (titleHolder != null) {
            titleHolder.bindUser(fragment,info);
        }
    }

    public void setAchieveNum(int achieveNum) {
        if(pendingState == null){
            pendingState = new PendingState();
        }
        pendingState.achieveNum = achieveNum;
        if (titleHolder != null) {
            titleHolder.setAchieveNum(achieveNum);
        }
    }

    /**
     * Acts only when the A/B value for "achclk" is "b" (the default is "a") and the header holder
     * exists.
     */
    public void refreshTitle() {
        if ("b".equals(ABTestManager.getInstance().getString("achclk", "a"))) {
            if (titleHolder != null) {
                // A badge shows only for a positive achievement count.
                if (pendingState != null && pendingState.achieveNum > 0) {
                    titleHolder.showBadge();
                } else {
                    titleHolder.hideBadge();
                }
            }
        }
    }

    public static class PendingState{
        UserProfile info;
        int achieveNum;
    }

    public static class UserProfile {

        String name;
        String description;
        String avatarUrl;
        int count;
        int visibility;
        boolean guest;
        int placeholderRes;
        public UserProfile() {
            name = "";
            avatarUrl = "";
            description = "";
            count = 0;
            visibility = View.GONE;
            placeholderRes = R.drawable.default_user_upload;
        }
    }
}
