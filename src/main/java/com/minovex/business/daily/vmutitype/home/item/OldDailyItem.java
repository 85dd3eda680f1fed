/*
 * Shows the daily pictures as a horizontally scrolling two-row grid inside a host fragment,
 * loading them page by page for the selected category. Data flows from requestPage into
 * GalleryLoader.loadCategory, back through onPageLoaded into prepareEntities, which builds
 * DailyImageItems and wraps the first image of page 0 as the header wrapper, then through a
 * handler post into applyEntities, which replaces or appends adapter rows. Each loader loading
 * change posts onDataReloaded, which hides the spinner and loading row and may append a footer.
 * onCreate must run before binding loads data because it creates the loader and date watcher, and
 * onViewCreated builds the adapter and layout manager that every later callback uses. Colour,
 * progress and broadcast observers refresh single rows with notifyItemChanged, and onPause and
 * onStop tear these listeners down.
 */
package com.minovex.business.daily.vmutitype.home.item;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.debug.log.Logger;
import com.minovex.analyze.AnalyzeEvents;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateTracker;
import com.minovex.business.current.CurrentImage;
import com.minovex.business.daily.DailyConfig;
import com.minovex.business.daily.feed.BaseDailyHolder;
import com.minovex.business.daily.feed.DateChangeWatcher;
import com.minovex.business.daily.feed.DateGrouping;
import com.minovex.business.daily.feed.DailyImageHolder;
import com.minovex.business.daily.feed.DailyImageItem;
import com.minovex.business.daily.feed.DailyImageWrapper;
import com.minovex.business.daily.feed.FeedItem;
import com.minovex.business.daily.ui.FlyMessageHolder;
import com.minovex.business.daily.vmutitype.home.adapter.DailyHomeAdapter;
import com.minovex.business.daily.vmutitype.home.data.ArtistDailyType;
import com.minovex.business.daily.vmutitype.home.data.PaintGroupDailyType;
import com.minovex.business.daily.vmutitype.old_daily.DailyAdapter;
import com.minovex.business.daily.vmutitype.old_daily.OldDailyActivity;
import com.minovex.business.daily.vmutitype.util.DailyViewUtils;
import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.main.MainActivity;
import com.minovex.business.main.MainPageTabItems;
import com.minovex.business.rateus.RateUsManager;
import com.minovex.cloud.user.UserStateListener;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.share.Cancellable;
import com.minovex.data.observer.ColorImgObservable;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.ProgressEntity;
import com.minovex.data.repository.CategoryRepository;
import com.minovex.data.repository.DataRepository;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.databinding.ContentLayoutBinding;
import com.minovex.log.AppLog;
import com.minovex.library.base.NetworkUtils;
import com.paintitfunny.colorbynumber.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Receives claim and image-click callbacks from DailyAdapter, and is registered on the adapter in
 * onViewCreated.
 */
public class OldDailyItem extends BaseDailyItem implements DailyAdapter.OnItemActionListener {
    /**
     * Page size handed to the loader; in onFirstBind, a preset list shorter than this marks
     * everything as loaded, so scrolling never asks for another page.
     */
    public static int pageSize = 40;
    protected ContentLayoutBinding binding;
    protected DailyAdapter adapter;
    protected GridLayoutManager layoutManager;
    protected DateChangeWatcher dateWatcher;
    /**
     * Built in initViews; runs on every scroll and after an initial load to keep the month header
     * in step with the first visible row.
     */
    Runnable monthUpdater;
    /**
     * Trailing placeholder row shown while a further page loads; one instance is reused by
     * setHeaderVisible.
     */
    ArtistDailyType loadingItem;
    /**
     * Row appended by addFooter once the loader reports that all pages are loaded.
     */
    PaintGroupDailyType footerItem;
    /**
     * Fixed by each initial request from the network state; later pages are still requested
     * without a network only when the session started offline.
     */
    private boolean isOffline;
    private boolean isReady;
    private boolean isPrimary;
    /**
     * Set once by loadInitialData; onResume and onChanged only refresh or restart the watcher
     * after this is true.
     */
    private boolean hasLoaded;
    private boolean isAnalyticsStarted;
    /**
     * Set by login or logout and consumed by the next onResume, which reloads from page 0.
     */
    private boolean needRefresh;
    private ColorImgObservable colorImageObservable;
    private GalleryLoader galleryLoader;
    private UserStateListener userObserver;
    private CategoryEntity category;
    private io.reactivex.disposables.Disposable loadDisposable;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;
    /**
     * First visible adapter position written by the scroll listener and read by monthUpdater; a
     * negative value means nothing is laid out and is skipped.
     */
    private int visiblePosition;
    /**
     * Claim state captured when the more screen opens; onActivityResult compares it with the
     * current state to decide on a reload.
     */
    private boolean lastDailyState;
    private boolean pendingRefresh;
    private boolean fromSpecialType;

    private View headerView;
    private TextView timeText;
    private TextView monthText;
    private View timeView;
    /**
     * Timestamp of the last accepted open; openItem drops clicks within 1000 ms of it.
     */
    private long lastClickTime;
    /**
     * Whether loadingItem is currently in the adapter, so repeated show or hide requests are
     * ignored.
     */
    private boolean headerShown;

    private List<ImgEntityAccessProxy> entities;
    protected View.OnClickListener moreClickListener;

    /**
     * The preset entities, when non-empty, are shown by onFirstBind without a network request. The
     * more button logs the click, saves the claim state and opens OldDailyActivity with request
     * code 123, which onActivityResult matches.
     */
    public OldDailyItem(Activity activity, BaseFragment fragment, List<ImgEntityAccessProxy> entities) {
        super(activity, fragment);
        this.entities = entities;
        moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PbnAnalyze.NewDailyTracker.clickMore("daily");
                lastDailyState = DailyConfig.isDailyClaimed();
                OldDailyActivity.start(fragment, 123);
                pendingRefresh = false;
            }
        };
    }

    /**
     * Leaves entities and moreClickListener null, so onFirstBind always calls loadInitialData and
     * the more button gets a null listener.
     */
    public OldDailyItem(Activity activity, BaseFragment fragment) {
        super(activity, fragment);
    }

    /**
     * Rebinding only swaps in the new binding and reattaches the more listener; adapter rows and
     * loader state are kept.
     */
    @Override
    protected void onRebind(ViewDataBinding binding, int position) {
        this.binding = (ContentLayoutBinding) binding;
        bindMoreButton();
    }

    private void bindMoreButton() {
        if (headerView != null) {
            View moreView = headerView.findViewById(R.id.tv_more);
            if (moreView != null) {
                moreView.setOnClickListener(moreClickListener);
            }
        }
    }

    /**
     * First bind either shows the preset entities directly or starts the one-time initial request;
     * in both paths the spinner is hidden first.
     */
    @Override
    protected void onFirstBind(ViewDataBinding binding, int position) {
        this.binding = (ContentLayoutBinding)binding;
        super.onFirstBind(this.binding, position);
        RecyclerView.ItemAnimator animator = this.binding.recyclerView.getItemAnimator();
        if (animator != null) {
            // A zero move duration makes rows jump to their new places on this first fill instead
            // of sliding there.
            animator.setMoveDuration(0);
        }
        try {

            if (entities != null && !entities.isEmpty()) {
                prepareEntities(entities, true, isOffline);
                showLoading(false);
                // For example, 25 preset entities against a page size of 40 set loadedAll, so the
                // scroll listener and loadNextPage return early.
                if (entities.size() < pageSize) {
                    galleryLoader.loadedAll = true;
                }
            } else {
                showLoading(false);
                loadInitialData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindMoreButton();
    }

    /**
     * Reads the from_type argument, registers local broadcasts, and creates the loader and date
     * watcher that the binding and view callbacks depend on.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getHostArguments() != null) {
            int type = getHostArguments().getInt("from_type");
            // A from_type of 2 suppresses the footer in onDataReloaded and logs showDaily whenever
            // the page becomes primary.
            fromSpecialType = type == 2;
        }
        loadCategory();
        Activity activity = getActivity();
        if (activity != null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("slide_to_top");
            intentFilter.addAction("renewStepOkey");
            broadcastReceiver = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    // slide_to_top scrolls back to position 0, where the header wrapper sits.
                    if ("slide_to_top".equals(intent.getAction())) {
                        binding.recyclerView.smoothScrollToPosition(0);
                    } else if ("renewStepOkey".equals(intent.getAction())) {
                        if (adapter == null) {
                            return;
                        }
                        String imageId = intent.getStringExtra("key_imgid");
                        if (!TextUtils.isEmpty(imageId)) {
                            List<FeedItem> items = adapter.getItems();
                            for (int i = 0; i < items.size(); i++) {
                                FeedItem item = items.get(i);
                                ImgEntity entity = null;
                                if (item instanceof DailyImageItem) {
                                    DailyImageItem dailyItem = (DailyImageItem) item;
                                    entity = dailyItem.image;
                                } else if (item instanceof DailyImageWrapper) {
                                    DailyImageWrapper wrapper = (DailyImageWrapper) item;
                                    if (wrapper.item != null) {
                                        entity = wrapper.item.image;
                                    }
                                }
                                if (entity != null) {
                                    if (TextUtils.equals(entity.getId(), imageId)) {
                                        adapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            };
            localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        }

        // Routes each loaded page into prepareEntities and each loading change into postRefresh;
        // both reach the adapter only through handler posts.
        galleryLoader = new GalleryLoader(false) {
            @Override
            protected void onPageLoaded(List<ImgEntityAccessProxy> list, boolean initial, boolean cache) {
                prepareEntities(list, initial, cache);
            }

            @Override
            protected void onLoadingChanged(boolean loading) {
                postRefresh(loading);
            }
        };
        galleryLoader.setPageSize(pageSize);

        // Given refreshRunnable so a date change can reload from page 0; its time listener drives
        // the countdown text.
        dateWatcher = new DateChangeWatcher(presenter, refreshRunnable, new DateChangeWatcher.TimeListener() {
            @Override public void onTime(int day, int hour, int min) {
                updateTimeText(day, hour, min);
            }
        });
        refreshState();
    }

    private void loadCategory() {
        category = CategoryRepository.getInstance().getSelectedCategory();
    }

    /**
     * Restarts the date watcher, opens an analytics session if this page is primary and none is
     * open, runs a refresh deferred by a login change, and offers the rate prompt only when this
     * page is selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshState();
        if (isPrimary && !isAnalyticsStarted) {
            isAnalyticsStarted = true;
            AnalyzeEvents.startSession();
        }
        if (hasLoaded && needRefresh) {
            needRefresh = false;
            refreshDaily();
        }
        if (isSelectedPage()) {
            RateUsManager.tryShow("daily_page", handler, presenter);
        }
    }

    /**
     * The empty-state stub is inflated only once, because the binding's ViewStubProxy returns no
     * ViewStub after inflation; then the watcher rechecks the date, pushes the current countdown
     * and starts ticking.
     */
    protected void refreshState() {
        if (binding != null && binding.emptyStub != null) {
            ViewStub stub = binding.emptyStub.getViewStub();
            if (stub != null) {
                Log.i("jdoe", "inflate view stub");
                timeView = stub.inflate();
                timeText = (TextView) timeView.findViewById(R.id.tv_time);
                DailyViewUtils.setTomorrowTip(timeView);
            }
        }
        if (dateWatcher != null) {
            dateWatcher.checkDateChanged();
            dateWatcher.notifyTime();
            dateWatcher.start();
        }
    }

    /**
     * Stops the watcher and closes any analytics session left open by onResume or onChanged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dateWatcher != null) {
            dateWatcher.stop();
        }
        if (isAnalyticsStarted) {
            isAnalyticsStarted = false;
            AnalyzeEvents.endSession();
        }
    }

    /**
     * Highest last-completely-visible position seen so far; -1 until the first scroll, and
     * clearPendingAction reports only when it is above 0.
     */
    protected int maxVisibleIndex = -1;

    /**
     * Only ever raises the mark, so scrolling back does not lower it.
     */
    private void setTimeReady(int curr) {
        if (curr > maxVisibleIndex) {
            maxVisibleIndex = curr;
        }
    }

    /**
     * initViews must create the adapter before the listener is set, and initLayoutManager's span
     * lookup reads that adapter.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        initLayoutManager();
        adapter.setListener(this);

        // Raises the recycled-view cap to 16 for two of the adapter's view types, keeping more
        // holders of those types for reuse while paging sideways.
        binding.recyclerView.getRecycledViewPool().setMaxRecycledViews(1073741823, 16);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setMoveDuration(450);
        binding.recyclerView.setItemAnimator(animator);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.getRecycledViewPool().setMaxRecycledViews(1073741826, 16);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Requests the next page once the last completely visible row is the final row:
                // with 40 rows, position 39 becomes 40, which is at least the total, so loadNext
                // is posted.
                int curr = layoutManager.findLastCompletelyVisibleItemPosition();
                setTimeReady(curr);
                if (galleryLoader.isLoading()) {
                    return;
                }
                if (galleryLoader.isLoadedAll()) {
                    return;
                }
                int total = layoutManager.getItemCount();
                curr++;
                if (curr >= total) {
                    // Posted instead of called, because loadNextPage changes adapter contents and
                    // RecyclerView does not allow adapter changes from inside a scroll callback.
                    handler.post(this::loadNext);
                }
            }

            private void loadNext() {
                OldDailyItem.this.loadNextPage(true);
            }
        });
        isReady = true;
        // The list stays hidden behind the spinner until applyEntities or onDataReloaded calls
        // showLoading(false).
        binding.frame.setVisibility(View.INVISIBLE);
        showLoading(true);
        if (isPrimary && hasLoaded) {
        }
        initColorObservable();

        // Login and logout only mark a refresh for the next resume, while a sync reloads page 0 at
        // once.
        userObserver = new UserStateListener(getActivity()) {
            @Override
            protected void onLogout() {
                needRefresh = true;
            }

            @Override
            protected void onLogin(String uid) {
                needRefresh = true;
            }

            @Override
            protected void onSync() {
                refreshDaily();
            }
        };
        userObserver.register();
    }

    /**
     * Creates the adapter with the more listener and inflates the error stub once as the header
     * holding the month label; showLoading later needs headerView to be non-null.
     */
    protected void initViews(View view) {
        adapter = new DailyHomeAdapter(getContext());
        adapter.setClickListener(moreClickListener);
        ViewStub stub = binding.errorStub.getViewStub();
        if (stub != null) {
            headerView = stub.inflate();
            monthText = (TextView) headerView.findViewById(R.id.tv_month);
        }

        // Skips work when the first visible position is unchanged or negative, formats the month
        // of that row's image, and fades the label in only when the text changes; scrolling from
        // position 5 to 6 inside one month changes lastPosition but leaves lastTitle equal, so
        // there is no fade.
        monthUpdater = new Runnable() {
            int lastPosition = -999;
            AlphaAnimation fadeAnimation;
            private String lastTitle;

            @Override
            public void run() {
                if (lastPosition == visiblePosition || visiblePosition < 0) {
                    return;
                }
                lastPosition = visiblePosition;
                // Rows other than plain items or wrappers, such as the loading row or footer,
                // leave image null and the title unchanged.
                FeedItem item = adapter.getItems().get(visiblePosition);
                DailyImageItem image = null;
                if (item instanceof DailyImageItem) {
                    image = (DailyImageItem) item;
                } else if (item instanceof DailyImageWrapper) {
                    DailyImageWrapper wrapper = (DailyImageWrapper) item;
                    image = wrapper.item;
                }
                if (image != null) {
                    String month = DateGrouping.formatMonth(image);
                    if (TextUtils.equals(month, lastTitle)) {
                        return;
                    }
                    lastTitle = month;
                    showTitle(month);
                }
            }

            private void showTitle(String month) {
                if (fadeAnimation == null) {
                    fadeAnimation = new AlphaAnimation(0, 1);
                    fadeAnimation.setDuration(500);
                }
                monthText.setText(month);
                monthText.startAnimation(fadeAnimation);
            }
        };
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visiblePosition = layoutManager.findFirstVisibleItemPosition();
                monthUpdater.run();
            }
        });
    }

    /**
     * Two rows laid out horizontally, so each column holds either two one-span rows or one
     * two-span row.
     */
    protected void initLayoutManager() {
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Position 0, the header wrapper, fills a whole column, as does every view type except
            // 3; two adjacent type-3 rows share one column.
            @Override public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                if (position == 0) {
                    return 2;
                } else if (type == 3) {
                    return 1;
                } else if (type == 2) {
                    return 2;
                } else if (type == 4) {
                    return 2;
                } else {
                    return 2;
                }
            }
        });
        binding.recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The primary flag is stored before the early return, so a detached, hidden or removing host
     * still updates it for later checks.
     */
    @Override public void onChanged(boolean primary) {
        Logger.info("OldDailyItem2_a", "onSetPrimary " + primary);
        isPrimary = primary;
        if (isHostDetached() || presenter.isHidden() || presenter.isRemoving()) {
            return;
        }
        if (isPrimary) {
            // Becoming primary flags the daily as pending and switches the main activity to tab 1
            // without scrolling.
            selectHomeTab();
            if (fromSpecialType) {
                PbnAnalyze.DailyScreenTracker.showDaily();
            }

            if (!isAnalyticsStarted) {
                isAnalyticsStarted = true;
                AnalyzeEvents.startSession();
            }
        } else {
            if (isAnalyticsStarted) {
                isAnalyticsStarted = false;
                AnalyzeEvents.endSession();
            }

            onPageStateChanged();
        }
        if (isReady && binding != null) {
            // Frame visibility follows the primary state only when the main page has at least 4
            // tabs.
            if (MainPageTabItems.getPageCount() >= 4) {
                binding.frame.setVisibility(isPrimary ? View.VISIBLE : View.GONE);
            }
        }

        // Once data has loaded, becoming primary rechecks the date and restarts the countdown, and
        // losing primary stops it.
        if (hasLoaded) {
            if (isPrimary) {
                refreshState();
            } else {
                if (dateWatcher != null) {
                    dateWatcher.stop();
                }
            }
        }
    }

    /**
     * Casts the host to MainActivity, so this page must live inside that activity.
     */
    private void selectHomeTab() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        DailyConfig.setDailyPending(true);
        activity.selectTabWithScroll(1, false);
    }

    /**
     * Runs at most once per instance; reloads the selected category first in case it changed since
     * onCreate.
     */
    private void loadInitialData() {
        if (!hasLoaded) {
            loadCategory();
            showLoading(true);
            hasLoaded = true;
            requestPage(0, true, false);
        }
    }

    /**
     * contentFrame holds the spinner and frame holds the list; the header is hidden together with
     * the list while loading.
     */
    protected void showLoading(boolean on) {
        if (on) {
            binding.contentFrame.setVisibility(View.VISIBLE);
            binding.frame.setVisibility(View.INVISIBLE);
            headerView.setVisibility(View.INVISIBLE);
        } else {
            binding.contentFrame.setVisibility(View.INVISIBLE);
            binding.frame.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colour changes find the row by image id, queue or play the colour animation for the current
     * image, update artifact state and quote, then refresh just that row.
     */
    private void initColorObservable() {
        colorImageObservable = new ColorImgObservable(getActivity()) {
            @Override
            protected void onColorImageChanged(String id, int state, String quote) {
                AppLog.trace("ColorImgObservable onColorImageChanged start OldDailyItem");
                List<FeedItem> items = adapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    FeedItem feedItem = items.get(i);
                    ImgEntity entity;
                    if (feedItem instanceof DailyImageItem
                            || feedItem instanceof DailyImageWrapper) {
                        if (feedItem instanceof DailyImageWrapper) {
                            DailyImageWrapper wrapper = (DailyImageWrapper) feedItem;
                            entity = wrapper.item.image;
                        } else {
                            DailyImageItem dailyImageItem = (DailyImageItem) feedItem;
                            entity = dailyImageItem.image;
                        }
                        // Only the first matching row is updated, because of the break below.
                        if (entity.getId().equals(id)) {
                            if (id.equals(CurrentImage.getInstance().getImageId(false))) {
                                if (isPrimary) {
                                    // When the host is not resumed, the animation is stored in the
                                    // inherited pendingAction to run later; otherwise it plays now
                                    // and any stored action is dropped.
                                    if (!isHostResumed()) {
                                        pendingAction = () -> playMatrix();
                                    } else {
                                        playMatrixAnimation();
                                        pendingAction = null;
                                    }
                                }
                            }
                            applyArtifactState(entity, state);

                            // The quote is replaced when none is stored or a non-empty one
                            // arrives, so a stored quote survives an empty update: stored "a" with
                            // incoming "" keeps "a".
                            if (TextUtils.isEmpty(entity.getQuotes()) ||
                                    !TextUtils.isEmpty(quote)) {
                                entity.setQuotes(quote);
                            }
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }

            private void playMatrix() {
                playMatrixAnimation();
            }

            // Copies the work's progress into the first row with the same image id and refreshes
            // only that row.
            @Override protected void onProgressChanged(String id, MyWorkEntity work) {
                List<FeedItem> items = adapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    FeedItem feedItem = items.get(i);
                    ImgEntity entity = null;
                    if (feedItem instanceof DailyImageItem) {
                        entity = ((DailyImageItem) feedItem).image;
                    } else if (feedItem instanceof DailyImageWrapper) {
                        entity = ((DailyImageWrapper) feedItem).item.image;
                    }
                    if (entity != null && entity.getId().equals(id)) {
                        entity.setProgress(work.getProgress());
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        };
        colorImageObservable.register();
    }

    /**
     * State 3 clears the artifact URL and resets artifact state to 0 and progress to -1; state 2
     * sets artifact state 2; any other state leaves the entity unchanged.
     */
    private static void applyArtifactState(ImgEntity entity, int state) {
        if (state == 3) {
            entity.setArtifactUrl(null);
            entity.setArtifactState(0);
            entity.setProgress(-1);
        } else if (state == 2) {
            entity.setArtifactState(2);
        }
    }

    /**
     * Does nothing while a page is in flight or all pages are in; otherwise optionally shows the
     * loading row and asks for the page after the loader's current one.
     */
    private void loadNextPage(boolean shouldShow) {
        if (galleryLoader.isLoadedAll()) {
            return;
        }
        if (galleryLoader.isLoading()) {
            return;
        }
        if (shouldShow) {
            setHeaderVisible(true);
        }
        requestPage(galleryLoader.getPage() + 1, false, false);
    }

    /**
     * Clears isReady so onChanged leaves the frame alone, unregisters the observers from
     * onViewCreated, cancels loads, and cancels and forgets every cancellable gathered by
     * trackAnimation.
     */
    @Override
    public void onPause() {
        isReady = false;
        if (colorImageObservable != null) {
            colorImageObservable.unregister();
        }
        if (userObserver != null) {
            userObserver.unregister();
        }
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        if (galleryLoader != null) {
            galleryLoader.cancelLoad();
        }
        for (Cancellable cancellable : pendingCancels) {
            cancellable.cancel();
        }
        pendingCancels.clear();
    }

    /**
     * Cancellables from fly-message loading, filled by trackAnimation and emptied in onPause.
     */
    private Set<Cancellable> pendingCancels = new HashSet<>();

    /**
     * Returns when there is no activity or the requested state matches headerShown, so the reused
     * loadingItem is added or removed at most once per change.
     */
    protected void setHeaderVisible(boolean headerVisible) {
        if (activity == null) {
            return;
        }
        if (headerVisible == headerShown) {
            return;
        }
        headerShown = headerVisible;

        if (loadingItem == null) {
            loadingItem = new ArtistDailyType();
        }
        if (headerVisible) {
            adapter.getItems().add(loadingItem);
            adapter.notifyDataSetChanged();
        } else {
            adapter.getItems().remove(loadingItem);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shown only when the adapter already has at least 8 rows and an activity is present.
     */
    protected void addFooter() {
        if (adapter.getItemCount() < 8) {
            return;
        }
        if (activity == null) {
            return;
        }

        if (footerItem == null) {
            footerItem = new PaintGroupDailyType();
        }
        adapter.getItems().add(footerItem);
        adapter.notifyDataSetChanged();
    }

    /**
     * Releases the date watcher, cancels loading and drops the loader's observer; the receiver is
     * unregistered only while the host is still attached to an activity.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (dateWatcher != null) {
            dateWatcher.release();
        }
        if (galleryLoader != null) {
            galleryLoader.cancelLoad();
            galleryLoader.unregisterObserver();
        }
        if (localBroadcastManager != null && getActivity() != null && !isHostDetached()) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Every loading change posts onDataReloaded through the handler; nothing is posted when no
     * handler exists.
     */
    private void postRefresh(boolean loading) {
        if (handler != null) {
            handler.post(this::onDataReloaded);
        }
    }

    /**
     * Hides the spinner and the loading row, and appends the footer only outside the from_type 2
     * mode and after every page has loaded.
     */
    private void onDataReloaded() {
        showLoading(false);
        setHeaderVisible(false);
        if (!fromSpecialType && galleryLoader.loadedAll) {
            addFooter();
        }
    }

    /**
     * An empty or null page still posts a refresh so the spinner closes. Otherwise each image
     * becomes a DailyImageItem dated from the user's first create time, and the first image of
     * page 0 is kept apart as the header wrapper.
     */
    private void prepareEntities(List<ImgEntityAccessProxy> list, boolean initial,
                                 boolean cache) {
        if (list == null || list.isEmpty()) {
            postRefresh(initial);
            return;
        }
        List<DailyImageItem> dailyList = new LinkedList<>();
        long start = UserDateManager.getFirstCreateTime();
        int index = 0;
        boolean dailyClaimed = DailyConfig.isDailyClaimed();
        DailyImageWrapper firstWrapper = null;
        int day = UserDateManager.daysSinceFirstCreate();
        Calendar calendar = Calendar.getInstance();
        for (ImgEntity info : list) {
            DailyImageItem item = new DailyImageItem();
            item.image = info;
            // Day offsets are in milliseconds as a long: with getDay 3 the item is 259,200,000 ms
            // after the first create time, and number is that date's day of month.
            long time = start + info.getDay() * 86400000L;
            // Marked new only when its day index equals the days since first create, that is
            // today's image.
            item.isNew = info.getDay() == day;
            item.timestamp = time;
            calendar.setTimeInMillis(time);
            item.number = calendar.get(Calendar.DATE);
            // the first image of the first page becomes the header
            if (index == 0 && galleryLoader.getPage() == 0) {
                firstWrapper = new DailyImageWrapper();
                firstWrapper.item = item;
                index++;
                // An already claimed daily shows the wrapper as last and unselected, which
                // applyEntities uses to show the countdown view.
                if (dailyClaimed) {
                    firstWrapper.isSelected = false;
                    firstWrapper.isLast = true;
                } else {
                    firstWrapper.isSelected = true;
                    firstWrapper.isLast = false;
                }
            } else {
                dailyList.add(item);
                index++;
            }
        }

        // Copied into an effectively final local so the lambda can capture it.
        DailyImageWrapper finalItem = firstWrapper;
        handler.post(() -> {
            applyEntities(initial, dailyList, finalItem);
        });
    }

    /**
     * Skipped once releaseViews has dropped the adapter. A further page removes the loading row
     * and inserts only the new range, while an initial load replaces every row, puts the wrapper
     * first and relies on the wrapper that prepareEntities sets for page 0.
     */
    private void applyEntities( boolean initial, List dailyList,
                               DailyImageWrapper firstWrapper) {
        if (adapter == null) {
            return;
        }
        showLoading(false);
        if (!initial) {
            setHeaderVisible(false);
            Logger.info("OldDailyItem2_a", "insert " + dailyList.size());
            // With 40 rows left after removing the loading row and 40 added, start is 40 and the
            // inserted range covers positions 40 to 79.
            int start = adapter.getItemCount();
            adapter.addItems(dailyList);
            int itemCount = adapter.getItemCount() - start;
            adapter.notifyItemRangeInserted(start, itemCount);
        } else {
            adapter.clearItems();
            adapter.addItems(dailyList);
            adapter.prependWrapper(firstWrapper);
            adapter.notifyDataSetChanged();
            if (timeView != null) {
                // The countdown view is visible only when the wrapper is unselected, meaning
                // today's daily is already claimed.
                timeView.setVisibility(firstWrapper.isSelected ? View.GONE : View.VISIBLE);
            }
            if (monthUpdater != null) {
                monthUpdater.run();
            }
        }
    }

    /**
     * Needs a selected category. The previous disposable is disposed first; an initial request
     * fixes offline mode from the current network state, and a later page is dropped when the
     * session started online but the network is now down.
     */
    private void requestPage(int offset, boolean initial, boolean fromMore) {
        if (category == null) {
            return;
        }

        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        boolean connected = NetworkUtils.isNetworkAvailable(getActivity());
        if (initial) {
            isOffline = !connected;
        } else if (!isOffline && !connected) {
            return;
        }
        galleryLoader.loadCategory(category, offset, initial, isOffline, false);
    }

    /**
     * Saves a type-5 progress record with the current time and, once the user has scrolled past
     * the first row, logs the entity with the number of images counted up to maxVisibleIndex.
     */
    @Override protected void clearPendingAction(ImgEntity entity) {
        onPageStateChanged();
        ProgressEntity progressEntity = new ProgressEntity();
        progressEntity.setType(5);
        progressEntity.setTimestamp(System.currentTimeMillis());
        DataRepository.getInstance().saveProgress(progressEntity).subscribe();

        if (maxVisibleIndex > 0) {
            int index = adapter.countImagesUpTo(maxVisibleIndex);
            AnalyzeEvents.logItemEvent(entity.getId(), AnalyzeEvents.EventType.PROGRESS, index);
        }
    }

    /**
     * Plays the enter animation on the visible row showing the current image; it returns quietly
     * when the host is gone, nothing is laid out, no image id is set or the row has no bound
     * holder.
     */
    private void playMatrixAnimation() {
        if (isHostDetached() ||  presenter.isHidden() || presenter.isRemoving()) {
            return;
        }
        if (layoutManager == null) {
            return;
        }
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (firstVisibleItem == -1 || lastVisibleItem == -1) {
            return;
        }
        if (lastVisibleItem > adapter.getItemCount()) {
            return;
        }

        String realId = CurrentImage.getInstance().getImageId(true);
        if (TextUtils.isEmpty(realId)) {
            return;
        }

        DailyImageHolder holder = null;
        // Only plain DailyImageItem rows are matched, so the header wrapper at position 0 never
        // receives this animation.
        for (int i = firstVisibleItem; i <= lastVisibleItem && i < adapter.getItemCount(); i++) {
            FeedItem item = adapter.getItems().get(i);
            if (item instanceof DailyImageItem) {
                DailyImageItem dailyItem = (DailyImageItem) item;
                if (realId.equals(dailyItem.image.getId())) {
                    Logger.info("OldDailyItem2_a", "startColorMatrixAnimation id:" + realId);
                    holder = (DailyImageHolder) binding.recyclerView.findViewHolderForAdapterPosition(i);
                    break;
                }
            }
        }
        if (holder == null) {
            return;
        }
        playEnterAnimation(holder.imageView, holder.cardView);
    }

    protected void refreshDaily() {
        // loadedAll is reset before the detached check, so it is cleared even when no reload
        // follows.
        if (galleryLoader != null) {
            galleryLoader.loadedAll = false;
        }
        if (isHostDetached()) {
            return;
        }
        showLoading(true);
        requestPage(0, true, false);
    }

    /**
     * Method reference handed to DateChangeWatcher so a date change reloads through refreshDaily.
     */
    private Runnable refreshRunnable = this::refreshDaily;

    /**
     * Claiming today's gift needs the fly message loaded and the header wrapper present; it
     * scrolls to the start, hides the message, marks the wrapper and config as claimed, and shows
     * the countdown after 1000 ms. Any other case opens the image, provided the fly message
     * reports it can be shown.
     */
    @Override public void onClaimResult(boolean imageClicked, boolean tomorrowClaimed, DailyImageItem imageItem, final FlyMessageHolder flyMessageHolder) {
        if (isHostDetached()) {
            return;
        }
        if (imageClicked && !tomorrowClaimed) {
            if (!flyMessageHolder.isLoaded()) {
                Logger.info("OldDailyItem2_a", "not ready");
                // ignore  the click
                return;
            }
            DailyImageWrapper firstWrapper = adapter.getFirstWrapper();
            if (firstWrapper == null) {
                return;
            }
            binding.recyclerView.smoothScrollToPosition(0);
            flyMessageHolder.reportVisibility(false);
            // The 100 ms delay lets the scroll to position 0 begin before fly-message loading is
            // cancelled.
            handler.postDelayed(() -> trackAnimation(flyMessageHolder), 100);

            firstWrapper.isLast = true;
            firstWrapper.isSelected = false;
            DailyConfig.setDailyClaimed(true);
            PbnAnalyze.DailyScreenTracker.clickGift(false);
            PbnAnalyze.NewDailyTracker.clickOpenGift();
            if (timeView != null && handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timeView.setVisibility(View.VISIBLE);
                    }
                }, Math.round(1000.0F));
            }
        } else {
            PbnAnalyze.DailyScreenTracker.clickGift(true);
            if (!flyMessageHolder.updateVisibility()) {
                Logger.info("OldDailyItem2_a", "animation not show finish");
                return;
            }
            onImageClick(0, imageItem, flyMessageHolder.imageView, flyMessageHolder.getSource());

            if (imageClicked) {
                Logger.debug("OldDailyItem2_a", "repeat claim today daily");
            } else if (tomorrowClaimed) {
                Logger.error("OldDailyItem2_a", "tomorrow daily is claimed???");
            } else {

                Logger.debug("OldDailyItem2_a", "tomorrow can not claim!");
            }
        }
    }

    /**
     * Keeps the returned cancellable so onPause can cancel it if the page pauses first.
     */
    private void trackAnimation(FlyMessageHolder flyMessageHolder) {
        if (isHostDetached()) {
            return;
        }
        Cancellable cancelable = flyMessageHolder.cancelLoading();
        pendingCancels.add(cancelable);

    }

    /**
     * Logs the click and opens the image through openItem, which applies the click debounce.
     */
    @Override public void onImageClick(int index, DailyImageItem item, ImageView imageView, Object key) {
        PbnAnalyze.NewDailyTracker.clickPic("daily");
        openItem(index, item.image, imageView, key);
    }

    /**
     * A click at 10,000 ms followed by one at 10,600 ms is dropped because only 600 ms passed;
     * accepted opens set the from type 4 and access 0 before the base class opens the image.
     */
    @Override
    protected void openItem(int index, ImgEntity entity, ImageView view, Object key) {
        long current = System.currentTimeMillis();
        if (current - lastClickTime < 1000) {
            return;
        }
        lastClickTime = current; // prevent rapid click

        PbnAnalyze.DailyScreenTracker.clickPic();
        entity.setFromType(4);
        entity.setAccess(0);

        ShowRateTracker.getInstance().report(entity.getId(), PbnAnalyze.PicShowRate.Type.CLICK_UNLOCK, PbnAnalyze.PicShowRate.From.DailyPic);
        super.openItem(index, entity, view, key);
    }

    /**
     * The countdown text is updated only after refreshState has inflated the empty view; earlier
     * ticks are ignored.
     */
    protected void updateTimeText(int day, int hour, int min) {
        if (timeText != null) {
            timeText.setText(DailyViewUtils.formatCountdown(day, hour, min));
        }
    }

    /**
     * Empty hook, called when the page stops being primary and from clearPendingAction.
     */
    protected void onPageStateChanged() {

    }

    /**
     * Detaches holders from four rows before the first visible row to four past the last, then
     * clears the rows and drops the adapter, so later callbacks that check for a null adapter do
     * nothing; visible rows 10 to 15 detach rows 6 to 19.
     */
    @Override
    protected void releaseViews() {
        if (adapter == null) return;
        if (layoutManager == null) return;

        try {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if (firstVisibleItem == -1 || lastVisibleItem == -1) {
                return;
            }
            if (lastVisibleItem > adapter.getItemCount()) {
                return;
            }

            final int offset = 4;
            int start = Math.max(0, firstVisibleItem - offset);
            int end = Math.min(adapter.getItemCount(), lastVisibleItem + offset);
            for (int i = start; i <= end; i++) {
                BaseDailyHolder holder = (BaseDailyHolder) binding.recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {

                    holder.onDetach();
                }
            }
            adapter.getItems().clear();
            adapter = null;
        } catch (Exception e) {
            //ignore, safe release
        }
    }

    /**
     * Only request code 123 from the more screen matters; the list reloads from page 0 when the
     * claim state changed while that screen was open, or a refresh is pending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            boolean hasClaimedChanged = lastDailyState != DailyConfig.isDailyClaimed();
            if (hasClaimedChanged || pendingRefresh) {
                refreshDaily();
            }
        }
    }

    /**
     * Layout inflated by the base item for this row.
     */
    @Override
    public int getLayoutId() {
        return R.layout.daily_item_list_head;
    }
}
