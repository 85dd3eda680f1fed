/*
 * Shows one daily pack as a titled horizontal strip of artwork cards with paged loading. The
 * constructor builds the first cards from the pack info and attaches a login listener. bindItem
 * wires the RecyclerView, adding a load-more footer when at least 3 cards exist. An idle scroll
 * that reaches the last adapter position requests the next page of 20, offset by the number of
 * images already loaded. onPageLoaded appends the cards and then re-adds the footer, or, once
 * paging ends with 8 or more items, adds a see-all item. Login and session changes refresh
 * artifacts and pay flags.
 */
package com.minovex.business.daily.vmutitype.home.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.App;
import com.minovex.analyze.AnalyzeEvents;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ScrollAnalytics;
import com.minovex.business.daily.vmutitype.entity.PackDetailBean;
import com.minovex.business.daily.vmutitype.home.data.DailyTypeItem;
import com.minovex.business.daily.vmutitype.pack.DailySecondaryActivity;
import com.minovex.business.daily.vmutitype.util.DailyArtifactHelper;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.cloud.user.UserStateListener;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.common.adapter.item.FooterItem;
import com.minovex.common.adapter.BindingAdapter;
import com.minovex.common.image.ColorDrawLauncher;
import com.minovex.common.image.EmptyLaunchCallback;
import com.minovex.common.image.GridSpacingDecoration;
import com.minovex.common.image.ImageInfo;
import com.minovex.common.image.ImageItem;
import com.minovex.common.image.WorkListController;
import com.minovex.common.share.TextureSizeUtils;
import com.minovex.data.db.entities.ProgressEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.databinding.GalleryBaseBinding;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.RxTransformers;
import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.List;

public class DailyPackItem extends BindingItem {

    private final String packTitle;
    private final String packId;

    /**
     * Set up on every bind with canLoadMore as its gate; started in onResume and stopped on
     * recycle.
     */
    private WorkListController cacheLoader = new WorkListController();
    /**
     * Shared by every card; its pending work is cancelled on recycle.
     */
    private ColorDrawLauncher hintAnimator = new ColorDrawLauncher();
    private BindingAdapter adapter = new BindingAdapter();
    /**
     * Footer shown while more pages may exist; removed before each page is appended and re-added
     * only if another page follows.
     */
    private FooterItem loadMoreItem = new FooterItem(false);
    private Activity activity;
    private UserStateListener cloudSyncHelper;
    /**
     * True from onResume until onDestroy; gates the cache loader through canLoadMore.
     */
    private boolean isLoading;
    private int screenWidth;
    private final DailyTypeItem.PaintListItem packInfo;
    private final View.OnClickListener openPackClickListener;
    /**
     * Blocks overlapping page requests; cleared on success and on failure.
     */
    private boolean isRequesting = false;
    /**
     * Starts true; cleared when fewer than 3 initial cards exist or when a page returns fewer than
     * 20 items.
     */
    private boolean hasNextPage = true;
    /**
     * Number of images received so far, used as the next page's offset.
     */
    private int loadedCount;
    /**
     * Highest card position fully seen or tapped, reported with analytics when a card opens; -1
     * until any is seen.
     */
    private int maxPositionViewed = -1;
    /**
     * Created lazily the first time paging ends with enough items, then reused.
     */
    SeeAllPaintItem seeAllItem;

    /**
     * The first cards are built right away from info, so buildItems raises loadedCount by the
     * initial image count before any request.
     */
    public DailyPackItem(Activity context, DailyTypeItem.PaintListItem info) {
        this.packTitle = info.title;
        this.packInfo = info;
        this.packId = info.packId;

        activity = context;
        screenWidth = TextureSizeUtils.getTextureSize(App.getInstance());
        openPackClickListener = v -> onPackClick(info, v);
        adapter.addItems(buildItems(info.paintImages, info.showLong));
        initCloudUser(context);
    }

    private void onPackClick(DailyTypeItem.PaintListItem info, View v) {
        // Logs the see-all click with the c_-prefixed pack id and opens the pack's secondary
        // screen.
        PbnAnalyze.newDailyTracker.clickMore("c_" + packId);
        DailySecondaryActivity.start(v.getContext(), packId, info.itemId, false);
    }

    @Override
    public void bindItem(ViewDataBinding binding, int position) {
        // Rebinds may reuse the same RecyclerView, so setupRecycler guards against repeated setup.
        GalleryBaseBinding galleryBinding = (GalleryBaseBinding) binding;
        this.setupRecycler(galleryBinding.recyclerView);
        galleryBinding.titleLayout.title.setText(packTitle);
        galleryBinding.titleLayout.seeAll.setOnClickListener(openPackClickListener);
    }

    @Override
    public void onResume() {
        cacheLoader.start();
        isLoading = true;
    }

    @Override
    public void onDestroy() {
        isLoading = false;
        // Detaches the login listener registered in the constructor.
        cloudSyncHelper.detach();
    }

    @Override
    public void onRecycle(ViewDataBinding binding) {
        cacheLoader.stop();
        hintAnimator.cancelPending();
    }

    @Override
    public int getLayoutId() {
        return R.layout.daily_item_list_paint;
    }

    /**
     * Any earlier listener is detached before the new one is attached, so only one stays
     * registered. Login and session changes refresh the cards; logout leaves them unchanged.
     */
    private void initCloudUser(Context context) {
        if (cloudSyncHelper != null) {
            cloudSyncHelper.detach();
        }
        cloudSyncHelper = new UserStateListener(context) {
            @Override
            protected void onLogin() {
                refreshData();
            }

            @Override
            protected void onLogout() {
            }

            @Override
            protected void onSessionChanged(String token) {
                refreshData();
            }
        };
        cloudSyncHelper.attach();
    }

    private void setupRecycler(RecyclerView recyclerView) {
        // The layout manager and spacing decoration are added only once per RecyclerView, and old
        // scroll listeners are cleared, so repeated binds do not stack them.
        if (recyclerView.getLayoutManager() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
        }

        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(new GridSpacingDecoration(activity, activity.getResources().getDimensionPixelOffset(R.dimen.s9)));
        }
        recyclerView.setEnabled(true);
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Every scroll state change updates the furthest fully visible position. Loading
                // starts only when scrolling stops with the last adapter position visible, which
                // is the footer while more pages exist.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int position = manager.findLastCompletelyVisibleItemPosition();
                updateMaxPosition(position);
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        recyclerView.getLayoutManager() != null &&
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadMoreIfNeeded(recyclerView);
                }
            }
        });
        // With fewer than 3 initial cards, paging is turned off for good; otherwise the footer is
        // added once.
        if (hasNextPage) {
            if (adapter.getItemCount() >= 3) {
                if (adapter.indexOf(loadMoreItem) < 0) {
                    adapter.addItem(loadMoreItem);
                }
            } else {
                hasNextPage = false;
            }
        }
        recyclerView.setAdapter(adapter);
        cacheLoader.setup(activity, recyclerView, adapter, true, this::canLoadMore, null);
    }

    private boolean canLoadMore() {
        // The cache loader may load only while the item is resumed and attached.
        return isLoading && isAttached;
    }

    private List<BindingItem> buildItems(List<ImgEntityAccessProxy> list, boolean isLongImage) {
        List<BindingItem> items = new ArrayList<>();
        if (list != null) {
            // Shared by every card in this batch. When a card's launch intent is ready, it reports
            // the viewed depth. For packs with an id, it also saves a progress record with the
            // image id, pack id and current time, and logs an open event tied to the pack's item
            // id.
            EmptyLaunchCallback callback = new EmptyLaunchCallback() {
                @Override
                public void onIntentPrepared(Intent intent, String imgId) {
                    ScrollAnalytics.track(maxPositionViewed);
                    if (!TextUtils.isEmpty(packInfo.packId)) {
                        ProgressEntity progressEntity = new ProgressEntity();
                        progressEntity.setTimestamp(System.currentTimeMillis());
                        progressEntity.setImageId(imgId);
                        progressEntity.setProgressType(10);
                        progressEntity.setPackId(packInfo.packId);
                        DataRepository.getInstance().saveProgress(progressEntity).subscribe();
                        AnalyzeEvents.log(imgId, AnalyzeEvents.EventType.fromId(packInfo.itemId), maxPositionViewed);
                    }
                }

            };
            for (ImgEntityAccessProxy image : list) {
                // Long-image packs use fixed-width cards and others use sized cover cards; both
                // kinds record the tapped position and log a picture click.
                if (isLongImage) {
                    items.add(new FixedWidthItem(activity, hintAnimator, ImageInfo.fromProxy(image), screenWidth, 4, callback) {
                        @Override
                        public void showPicture(ViewDataBinding binding, int position, ImageView v) {
                            super.showPicture(binding, position, v);
                            updateMaxPosition(position);
                            PbnAnalyze.newDailyTracker.clickPic("c_" + packId);
                        }
                    });
                } else {
                    items.add(new SizedCoverItem(activity, hintAnimator, ImageInfo.fromProxy(image), screenWidth, 4, callback) {
                        @Override
                        public void showPicture(ViewDataBinding binding, int position, ImageView v) {
                            super.showPicture(binding, position, v);
                            updateMaxPosition(position);
                            PbnAnalyze.newDailyTracker.clickPic("c_" + packId);
                        }
                    });
                }
            }
            // Counts the images received, which here equals the number of cards built.
            loadedCount += list.size();
        }
        return items;
    }

    private void loadMoreIfNeeded(RecyclerView recyclerView) {
        // Disables the list while a request is in flight, so only one page loads at a time.
        if (hasNextPage) {
            if (!isRequesting) {
                isRequesting = true;
                recyclerView.setEnabled(false);
                requestNextPage(recyclerView);
            }
        }
    }

    private void requestNextPage(RecyclerView target) {
        // Requests 20 items starting at loadedCount. On error the flags are reset and the list is
        // re-enabled, with the footer left in place, so the next idle scroll retries.
        ApiService.service.getPackDetail(this.packInfo.packId, this.packInfo.itemId, loadedCount, 20)
                .compose(RxTransformers.unwrapData())
                .map(DailyPackItem::toPairFromBean)
                .subscribe(listPair -> DailyPackItem.this.onPageLoaded(target, listPair), t -> {
                    isRequesting = false;
                    target.setEnabled(true);
                });
    }

    /**
     * Pairs the page's long-image flag with its entities after their artifacts are updated.
     */
    private static Pair toPairFromBean(PackDetailBean bean) throws Exception {
        return new Pair<>(bean.showLong, DailyArtifactHelper.updateEntityArtifacts(bean.getPaintList()));
    }

    /**
     * A full page of 20 keeps paging on: the footer is removed, then 20 cards plus the footer are
     * inserted, so add is 21. With 5 initial cards and a second page of 7, paging ends and the
     * adapter holds 12 items. That meets the threshold of 8, so the see-all item follows and add
     * is 8.
     */
    private void onPageLoaded(RecyclerView target, Pair<Boolean, List<ImgEntityAccessProxy>> listPair) throws Exception {
        List<BindingItem> items = buildItems(listPair.second, listPair.first);
        target.setEnabled(true);
        isRequesting = false;
        hasNextPage = items.size() >= 20;


        // The removal is notified on its own, so positionStart is read after the footer is gone.
        int footerPos = adapter.removeItem(loadMoreItem);
        if (footerPos >= 0) {
            adapter.notifyItemRemoved(footerPos);
        }
        int positionStart = adapter.getItemCount();
        adapter.addItems(items);
        int add = items.size();
        if (hasNextPage) {
            add++;
            adapter.addItem(loadMoreItem);
        } else {
            if (adapter.getItemCount() >= 8) {
                add++;
                if (seeAllItem == null) {
                    seeAllItem = new SeeAllPaintItem(R.layout.daily_item_see_all_paint);
                    seeAllItem.setClickListener(openPackClickListener);
                }
                adapter.addItem(seeAllItem);
            }
        }

        adapter.notifyItemRangeInserted(positionStart, add);
    }

    private void updateMaxPosition(int position) {
        if (position > maxPositionViewed) {
            maxPositionViewed = position;
        }
    }

    /**
     * Re-resolves artifacts for all adapter items and refreshes ImageItem's pay flag before
     * redrawing everything.
     */
    private void refreshData() {
        DailyArtifactHelper.updateAdapterArtifacts(adapter);
        ImageItem.refreshPayFlag();
        adapter.notifyDataSetChanged();
    }
}
