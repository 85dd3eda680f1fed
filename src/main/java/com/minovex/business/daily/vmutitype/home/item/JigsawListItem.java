/*
 * Drives one horizontal row of jigsaw packs in the daily home feed. On first bind it seeds its
 * adapter with the packs carried by a JigsawItem, then pages in more through JigsawPackLoader as
 * the user scrolls to the end. A loading footer shows while a page loads, and a see-all footer
 * appears when the row is short or paging ends. Listeners for work progress, unlocks, user state
 * and two local broadcasts patch packs in place; they are unregistered in onStop and registered
 * again in onResume. Taps open DailyJigsawActivity with every loaded pack.
 */
package com.minovex.business.daily.vmutitype.home.item;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.daily.jgs.BusinessJgsBean;
import com.minovex.business.daily.jgs.DailyJgsViewHolder;
import com.minovex.business.daily.jgs.DailyJigsawActivity;
import com.minovex.business.daily.jgs.DailyJigsawAdapter;
import com.minovex.business.daily.jgs.JigsawPackLoader;
import com.minovex.business.daily.vmutitype.home.DailyHomeFragment;
import com.minovex.business.daily.vmutitype.home.data.DailyTypeItem;
import com.minovex.business.daily.vmutitype.util.DailyArtifactHelper;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.cloud.user.UserStateListener;
import com.minovex.common.widget.LoadingViewFactory;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.UnlockRecordEntity;
import com.minovex.data.observer.ColorImgObservable;
import com.minovex.data.observer.UnlockListener;
import com.minovex.databinding.HorizontalListBaseBinding;
import com.paintitfunny.colorbynumber.R;

import java.util.Iterator;
import java.util.List;

/**
 * Also observes a lifecycle so it can drop its work and unlock listeners on ON_DESTROY.
 */
public class JigsawListItem extends BaseDailyItem
        implements GenericLifecycleObserver {

    private HorizontalListBaseBinding binding;

    private final String title;
    private final String packId;
    private final String topicId;
    /**
     * The same list object as the JigsawItem's jigsawPacks, pruned in refreshJigsaws and set to
     * null once its packs are in the adapter.
     */
    private List<BusinessJgsBean> jigsawList;

    private JigsawPackLoader jigsawPager;
    private HeaderAndFooterRecyclerViewAdapter headerAdapter;
    private DailyJigsawAdapter jigsawAdapter;
    private ColorImgObservable workListener;
    private LinearLayoutManager layoutManager;
    private UnlockListener unlockListener;
    private UserStateListener userListener;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;
    private IntentFilter intentFilter;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * True between onStop and the next onResume, so onResume registers listeners again only after
     * they were unregistered.
     */
    private boolean stopped;
    /**
     * Tracks whether the loading footer should show; setLoading returns early when the value does
     * not change.
     */
    private boolean loading;

    /**
     * Inflated on first need and then reused as the see-all footer.
     */
    View seeAllView;

    private View loadingView;

    /**
     * Shared by the title's more view and the see-all footer; it opens the jigsaw screen with
     * position -1 rather than a pack's position.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PbnAnalyze.DailyJigsaw.clickMore("c_" + topicId);
            openJigsaw(-1);
        }
    };

    /**
     * Broadcasts that arrive before the first bind reach refreshUserState while jigsawAdapter is
     * still null, so they update the pending jigsawList instead.
     */
    public JigsawListItem(FragmentActivity activity, DailyHomeFragment fragment, DailyTypeItem.JigsawItem item) {
        super(activity, fragment);
        title = item.title;
        topicId = item.itemId;
        jigsawList = item.jigsawPacks;
        packId = item.packId;
        //noinspection ConstantConditions
        broadcastManager = LocalBroadcastManager.getInstance(this.activity);

        // Both actions just re-apply artifact state. The receiver is registered here, before any
        // view is bound, is unregistered in onStop and is registered again in onResume.
        intentFilter = new IntentFilter();
        intentFilter.addAction("renewStepOkey");
        intentFilter.addAction("no_ad_state_change");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("renewStepOkey".equals(intent.getAction())) {
                    refreshUserState();
                } else if ("no_ad_state_change".equals(intent.getAction())) {
                    refreshUserState();
                }
            }
        };
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * A recycled binding may belong to a different RecyclerView, so the scroll listener is moved
     * off the old view before switching. It is re-added only once onFirstBind has created it, so
     * the old view cannot keep triggering paging.
     */
    @Override
    protected void onRebind(ViewDataBinding holder, int pos) {
        if (binding != null && scrollListener != null) {
            binding.recyclerView.removeOnScrollListener(scrollListener);
        }
        binding = (HorizontalListBaseBinding) holder;
        bindViews();
        if (scrollListener != null) {
            binding.recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Reattaches the same headerAdapter, so loaded packs and footers survive rebinding. Each
     * binding gets a fresh LinearLayoutManager because a layout manager can belong to only one
     * RecyclerView; the scroll listener reads the layoutManager field, so it sees the current one.
     */
    private void bindViews() {

        // setup list

        binding.recyclerView.setAdapter(headerAdapter);

        setupLayoutManager();

        // title
        binding.titleLayout.titleText.setText(title);
        binding.titleLayout.moreView.setOnClickListener(itemClickListener);
    }

    /**
     * Order matters: the adapter must exist before bindViews attaches it, loadingView before any
     * setLoading call, and jigsawPager before the scroll listener or refreshJigsaws uses it.
     * refreshJigsaws runs last so the seeded packs land in a ready adapter.
     */
    @Override
    protected void onFirstBind(ViewDataBinding holder, int pos) {
        binding = (HorizontalListBaseBinding) holder;

        super.onFirstBind(holder, pos);

        setupRecyclerAdapter();

        bindViews();

        loadingView = LoadingViewFactory.createLoadingView(getActivity());

        // setup paging

        jigsawPager = new JigsawPackLoader(topicId, new JigsawPackLoader.LoadCallback() {
            @Override
            public void onResult(List<BusinessJgsBean> jigsaws, String topicId, boolean noMoreData) {
                appendJigsaws(jigsaws);
            }
        });

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The next page loads when the last fully visible position reaches the end. With
                // 12 rows at positions 0 to 11 and position 11 fully visible, 11 + 1 >= 12
                // triggers it. The count comes from the layout manager, so footers in
                // headerAdapter are included. Nothing is requested while a load is in flight or
                // after the pager reports no more data.
                final int last = layoutManager.findLastCompletelyVisibleItemPosition();
                if (jigsawPager.isLoading()) {
                    return;
                }

                if (jigsawPager.isNoMoreData()) {
                    return;
                }

                int itemCount = layoutManager.getItemCount();
                if (last + 1 >= itemCount) {
                    // Posted rather than run directly, because loadMore adds a footer and
                    // RecyclerView flags adapter changes made inside a scroll callback.
                    handler.post(() -> loadMore());
                }
            }
        };
        binding.recyclerView.addOnScrollListener(scrollListener);

        // register work state listener

        workListener = new ColorImgObservable(getContext()) {
            @Override
            protected void onWorkUpdated(String id, MyWorkEntity entity) {
                updateWorkState(id, entity);
            }

            @Override
            protected void onStatusChanged(String id, int oldStatus, String message) {
                // Only a previous status of 3 clears the piece's saved progress; other status
                // changes are ignored.
                if (oldStatus == 3) {
                    resetWorkState(id);
                }
            }
        };

        userListener = new UserStateListener(getActivity()) {
            @Override
            protected void onUserChanged() {
                refreshUserState();
            }

            @Override
            protected void onColorChanged(String colorId) {
                refreshUserState();
            }

            @Override
            protected void onReload() {
                // Re-runs refreshJigsaws, which does nothing once the seeded list has been handed
                // to the adapter.
                refreshJigsaws();
            }
        };
        userListener.register();

        unlockListener = new UnlockListener(getContext()) {
            @Override
            protected void onUnlocked(String imgId) {
                markUnlocked(imgId);
            }
        };
        unlockListener.register();

        workListener.register();
        refreshJigsaws();
    }

    @Override
    public void onBind(ViewDataBinding holder) {
        super.onBind(holder);
    }

    private void setupLayoutManager() {
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        binding.recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Wraps the jigsaw adapter so footers can be added; both click callbacks open the jigsaw
     * screen at the holder's adapter position.
     */
    private void setupRecyclerAdapter() {
        jigsawAdapter = new DailyJigsawAdapter(DailyJigsawAdapter.STYLE_FINDS);
        headerAdapter = new HeaderAndFooterRecyclerViewAdapter(jigsawAdapter);

        jigsawAdapter.setOnItemActionListener(new DailyJigsawAdapter.OnItemActionListener() {
            @Override
            public void onPieceClicked(DailyJgsViewHolder holder, BusinessJgsBean data, int position) {
                openJigsaw(holder.getAdapterPosition());
            }

            @Override
            public void onItemOpened(DailyJgsViewHolder holder, BusinessJgsBean data) {
                openJigsaw(holder.getAdapterPosition());
            }

        });
    }

    /**
     * Registers again only after onStop, mirroring each unregister there including the broadcast
     * receiver; listener fields stay null until onFirstBind, hence the checks.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (stopped) {
            stopped = false;
            if (workListener != null) {
                workListener.register();
            }
            if (userListener != null) {
                userListener.register();
            }
            if (unlockListener != null) {
                unlockListener.register();
            }
            broadcastManager.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Sets stopped so the matching onResume restores the registrations; the receiver is
     * unregistered only while an activity is still attached.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopped = true;

        if (workListener != null) {
            workListener.unregister();
        }
        if (userListener != null) {
            userListener.unregister();
        }
        if (unlockListener != null) {
            unlockListener.unregister();
        }
        if (broadcastManager != null && getActivity() != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    /**
     * Nothing is released here; listeners are dropped in onStop and onStateChanged.
     */
    @Override
    protected void releaseViews() {

    }

    /**
     * Drops each pack with a null piece, including packs built from fewer than four paints, then
     * seeds the adapter. setBaseIndex gets the surviving count so paging continues after it. With
     * 10 survivors the see-all footer is added, since 10 < 20 and at least 8 items exist. With 5
     * it is not added, and with 25 paging continues without it. Removal goes through the iterator
     * and so edits the JigsawItem's own list.
     */
    private void refreshJigsaws() {
        if (jigsawList != null) {
            //remove jigsaw snapshot damaged
            for (Iterator<BusinessJgsBean> iterator = jigsawList.iterator(); iterator.hasNext(); ) {
                BusinessJgsBean item = iterator.next();
                boolean lose = false;
                for (ImgEntityAccessProxy piece : item.pieces) {
                    if (piece == null) {
                        lose = true;
                    }
                }
                if (lose) {
                    iterator.remove();
                }
            }
            if (jigsawList.size() > 0) {
                jigsawPager.setBaseIndex(jigsawList.size());
                jigsawAdapter.addItems(jigsawList);
                jigsawAdapter.notifyDataSetChanged();
                if (jigsawList.size() < 20) {
                    runPendingAction();
                }
                // Cleared only when packs were added; afterwards refreshUserState works on adapter
                // items, and later calls here do nothing.
                jigsawList = null;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.daily_item_list_jigsaw;
    }

    /**
     * findLocation maps an image id to its pack, piece slot and adapter position, returning null
     * for images not in this row; only that pack's row is redrawn.
     */
    private void updateWorkState(String id, MyWorkEntity entity) {
        DailyJigsawAdapter.ItemLocation location = jigsawAdapter.findLocation(id);
        if (location == null) {
            return;
        }

        ImgEntity imgEntity = location.bean.pieces[location.pieceIndex];

        imgEntity.setArtifactState(entity.getArtifactState());
        imgEntity.setProgress(entity.getProgress());

        jigsawAdapter.notifyItemChanged(location.adapterPosition);
    }

    private void resetWorkState(String id) {
        DailyJigsawAdapter.ItemLocation location = jigsawAdapter.findLocation(id);
        if (location == null) {
            return;
        }

        ImgEntity imgEntity = location.bean.pieces[location.pieceIndex];

        imgEntity.setArtifactState(0);
        imgEntity.setProgress(-1);
        imgEntity.setArtifactUrl(null);

        jigsawAdapter.notifyItemChanged(location.adapterPosition);
    }

    /**
     * The unlock record is built locally and stamped with the current time. The pack is then fully
     * rebound, since a null payload is treated like no payload.
     */
    private void markUnlocked(String imgId) {
        DailyJigsawAdapter.ItemLocation location = jigsawAdapter.findLocation(imgId);
        if (location == null) {
            return;
        }

        ImgEntityAccessProxy imgEntity = location.bean.pieces[location.pieceIndex];
        UnlockRecordEntity unlockRecordEntity = new UnlockRecordEntity();
        unlockRecordEntity.setImgId(imgEntity.getId());
        unlockRecordEntity.setUnlockTime(System.currentTimeMillis());
        imgEntity.setUnlockRecordEntity(unlockRecordEntity);
        jigsawAdapter.notifyItemChanged(location.adapterPosition, null);
    }

    /**
     * Shows the loading footer, then asks for the page after the last one loaded; if getLastPage
     * returns 2, page 3 is requested.
     */
    private void loadMore() {
        setLoading(true);
        jigsawPager.loadPage(jigsawPager.getLastPage() + 1);
    }

    /**
     * Ignores this callback; the row does not react to it.
     */
    @Override
    public void onChanged(boolean useless) {
    }

    /**
     * Before the first bind there is no adapter, so the pending seed list is updated and carries
     * that state when added. Afterwards the adapter's items are updated and every row is redrawn.
     */
    private void refreshUserState() {
        if (jigsawAdapter == null) {
            if (jigsawList != null) {
                DailyArtifactHelper.updateProxyArtifacts(jigsawList);
            }
        } else {
            DailyArtifactHelper.updateProxyArtifacts(jigsawAdapter.getItems());
            jigsawAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Skips when no activity is attached or the state is unchanged. The footer is added only if it
     * has no parent yet, so it is never attached twice.
     */
    protected void setLoading(boolean loading) {
        if (getActivity() == null) {
            return;
        }

        if (loading == this.loading) {
            return;
        }

        this.loading = loading;
        if (loading) {
            if (loadingView.getParent() != null) {
                return;
            }
            headerAdapter.addFooterView(loadingView);
        } else {
            headerAdapter.removeFooterView(loadingView);
        }
    }

    /**
     * Adds the see-all footer once the row holds at least 8 packs; jigsawAdapter's count excludes
     * footers. The view is inflated against the RecyclerView for layout params without attaching
     * it, and the click listener is set again on each call.
     */
    protected void runPendingAction() {
        if (jigsawAdapter.getItemCount() < 8) {
            return;
        }

        if (activity == null) {
            return;
        }

        if (seeAllView == null) {
            seeAllView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.daily_item_see_all_jigsaw, binding.recyclerView, false);
        }

        seeAllView.setOnClickListener(itemClickListener);

        if (seeAllView.getParent() != null) {
            return;
        }

        headerAdapter.addFooterView(seeAllView);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // On destroy the item stops observing and unregisters the work and unlock listeners; the
        // user listener and broadcast receiver are unregistered in onStop.
        if (event.equals(Lifecycle.Event.ON_DESTROY)) {
            source.getLifecycle().removeObserver(this);

            if (workListener != null) {
                workListener.unregister();
            }

            if (unlockListener != null) {
                unlockListener.unregister();
            }
        }
    }

    /**
     * The loading footer is hidden first, so a null batch still clears it. When the pager reports
     * no more data, the batch is not added and the see-all footer is offered instead.
     */
    private void appendJigsaws(List<BusinessJgsBean> jigsaws) {
        setLoading(false);
        if (jigsaws == null) {
            return;
        }

        if (jigsawPager.isNoMoreData()) {
            runPendingAction();
            return;
        }

        // New packs go after the current ones: with 10 shown and 6 arriving, rows 10 to 15 are
        // inserted. The item animator is removed for this insert and restored in a post, so the
        // new rows appear without an insert animation.
        int insertIndex = jigsawAdapter.getItemCount();
        int inserted = jigsaws.size();

        jigsawAdapter.addItems(jigsaws);
        RecyclerView.ItemAnimator animator = binding.recyclerView.getItemAnimator();
        binding.recyclerView.setItemAnimator(null);
        jigsawAdapter.notifyItemRangeInserted(insertIndex, inserted);
        binding.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                binding.recyclerView.setItemAnimator(animator);
            }
        });
    }

    /**
     * Every loaded pack goes into the intent under "data", along with topic, pack, title and
     * position. The position is -1 when the screen is opened from the more view or the see-all
     * footer.
     */
    private void openJigsaw(int pos) {
        PbnAnalyze.DailyJigsaw.clickPack(topicId);
        Intent intent = new Intent(activity, DailyJigsawActivity.class);

        jigsawAdapter.putItems(intent, "data");

        intent.putExtra("topic", topicId);
        intent.putExtra("pack", packId);
        intent.putExtra("posi", pos);
        intent.putExtra("name", title);
        intent.putExtra("fromLink", false);
        activity.startActivity(intent);
    }
}
