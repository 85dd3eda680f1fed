/*
 * Shows a two-column grid of daily images for the selected category, loads it page by page through
 * a GalleryLoader, and keeps rows in sync with coloring progress, user changes and date changes.
 * onCreate builds the loader, a date watcher and a local broadcast receiver. onViewCreated builds
 * the adapter chain, the span rules and scroll paging, then loads page zero if this tab is already
 * primary. Loader results flow through prepareImages, which builds list items, and postRefresh,
 * which sets the loading or retry state; both post their view work to handler. The flags primary,
 * viewReady and dataLoaded gate loading: loadInitialData runs at most once, while refreshData and
 * retryLoad request page zero again directly.
 */
package com.minovex.business.daily.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.debug.log.Logger;
import com.minovex.analyze.AnalyzeEvents;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateTracker;
import com.minovex.business.current.CurrentImage;
import com.minovex.business.daily.DailyConfig;
import com.minovex.business.daily.adapter.TitleViewFactory;
import com.minovex.business.daily.feed.BaseDailyHolder;
import com.minovex.business.daily.feed.DailyImageHolder;
import com.minovex.business.daily.feed.DailyImageItem;
import com.minovex.business.daily.feed.DailyImageWrapper;
import com.minovex.business.daily.feed.DateChangeWatcher;
import com.minovex.business.daily.feed.FeedItem;
import com.minovex.business.daily.vmutitype.old_daily.DailyAdapter;
import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.main.BaseMainFragment;
import com.minovex.business.main.MainActivity;
import com.minovex.business.main.MainPageTabItems;
import com.minovex.business.rateus.RateUsManager;
import com.minovex.cloud.user.UserStateListener;
import com.minovex.common.base.BooleanCallback;
import com.minovex.common.share.Cancellable;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.ProgressEntity;
import com.minovex.data.observer.ColorImgObservable;
import com.minovex.data.repository.CategoryRepository;
import com.minovex.data.repository.DataRepository;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.library.base.NetworkUtils;
import com.minovex.log.AppLog;
import com.paintitfunny.colorbynumber.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import io.reactivex.disposables.Disposable;

@Deprecated
public class DailyFragment extends BaseMainFragment implements DailyAdapter.OnItemActionListener,
        BooleanCallback {

    private static final String TAG = "DailyFragment2_a";

    private DailyViews views;

    private GalleryLoader loader;

    /**
     * Holds the feed items. releaseResources sets it to null, so several callbacks check it for
     * null before use.
     */
    protected DailyAdapter adapter;
    private HeaderAndFooterRecyclerViewAdapter wrapperAdapter;

    private GridLayoutManager layoutManager;

    /**
     * Cancellable handles from FlyMessageHolder.cancelLoading, added by addPendingTask and
     * cancelled and cleared in onDestroyView.
     */
    private Set<Cancellable> pendingTasks = new HashSet<>();

    /**
     * True from the end of onViewCreated until onDestroyView; onChanged loads data only when it is
     * set.
     */
    private boolean viewReady;
    /**
     * Mirrors the last onChanged value; gates the initial load, analytics entry and the
     * current-image animation.
     */
    private boolean primary;
    /**
     * Set as soon as loadInitialData starts, so page zero is requested only once through that
     * path.
     */
    private boolean dataLoaded;
    /**
     * When true, the last grid position spans both columns.
     */
    private boolean hasFooter;

    /**
     * Recomputed on every fresh load. If the fresh load had network, later pages are dropped while
     * the network is gone; if it was offline, later pages still load in offline mode.
     */
    private boolean offline;

    /**
     * Pairs each onDailyEnter with one onDailyExit across onResume, onPause and onChanged.
     */
    private boolean analyticsStarted;
    private long lastClickTime;

    /**
     * Read from the "from_type" argument; the value 2 selects the other title header variant.
     */
    private int fromType;

    private CategoryEntity category;

    /**
     * Built with refreshTask and a date callback that forwards to notifyPlaybackItem; started on
     * resume or selection, stopped on pause or deselection, released in onDestroy.
     */
    @Nullable
    private DateChangeWatcher playbackController;

    private BroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    private Runnable refreshTask = this::refreshData;
    /**
     * Bottom load-more bar; INVISIBLE while idle.
     */
    private View loadingBar;
    /**
     * Created on first use by showRetryView and dropped in onDestroyView, so the next view builds
     * a fresh one.
     */
    @Nullable
    private View tryAgainLayout;
    /**
     * Disposed before each request and in onDestroyView.
     */
    private Disposable disposable;
    private PbnAnalyze.PicShowRate.From showRateFrom = PbnAnalyze.PicShowRate.From.DailyPic;

    private ColorImgObservable colorObservable;
    private UserStateListener userObserver;
    /**
     * Set on login or logout; onResume does the reload, and only once data has been loaded.
     */
    private boolean pendingRefresh;
    /**
     * Largest fully visible grid position seen while scrolling, -1 before any scroll; never
     * decreases.
     */
    protected int maxPosition = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromType = getArguments().getInt("from_type");
        }
        // Read here and again in loadInitialData, so the first load uses the category selected at
        // that time.
        category = CategoryRepository.getInstance().getSelectedCategory();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Registered with the activity's local broadcast manager and unregistered in
            // onDestroy, so it outlives the view.
            broadcastManager = LocalBroadcastManager.getInstance(activity);
            IntentFilter filter = new IntentFilter();
            filter.addAction("slide_to_top");
            filter.addAction("renewStepOkey");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("slide_to_top".equals(intent.getAction())) {
                        // Uses views, so this action needs the view to exist.
                        views.recyclerView.smoothScrollToPosition(0);
                    } else if ("renewStepOkey".equals(intent.getAction())) {
                        if (adapter != null) {
                            String kImgid = intent.getStringExtra("key_imgid");
                            if (!TextUtils.isEmpty(kImgid)) {
                                // Finds the first row whose image id matches and refreshes only
                                // that row; the id may sit on a plain item or inside the wrapper,
                                // and other feed items are skipped.
                                List<FeedItem> items = adapter.getItems();
                                ImgEntity image;
                                for (int i = 0; i < items.size(); i++) {
                                    FeedItem item = items.get(i);
                                    if (item instanceof DailyImageItem) {
                                        image = ((DailyImageItem) item).image;
                                    } else if (item instanceof DailyImageWrapper) {
                                        image = ((DailyImageWrapper) item).item.image;
                                    } else {
                                        continue;
                                    }

                                    if (image != null && TextUtils.equals(image.getId(), kImgid)) {
                                        adapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            };
            broadcastManager.registerReceiver(receiver, filter);
        }

        // Page results go to prepareImages and loading-state changes go to postRefresh.
        loader = new GalleryLoader(false) {
            @Override
            protected void onPageLoaded(List<ImgEntityAccessProxy> images, boolean isNew, boolean halfRefresh) {
                prepareImages(images, isNew, halfRefresh);
            }

            @Override
            protected void onLoadingChanged(boolean isLoadingNew) {
                postRefresh(isLoadingNew);
            }
        };
        playbackController = new DateChangeWatcher(this, refreshTask,
                (year, month, day) -> notifyPlaybackItem(year, month, day));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same restart sequence as onChanged uses when the tab becomes selected.
        if (playbackController != null) {
            playbackController.checkDateChanged();
            playbackController.notifyTime();
            playbackController.start();
        }
        if (primary && !analyticsStarted) {
            analyticsStarted = true;
            AnalyzeEvents.onDailyEnter();
        }
        // A refresh deferred by a login change runs here, once the first load has happened.
        if (dataLoaded && pendingRefresh) {
            pendingRefresh = false;
            refreshData();
        }
        // 每次触发resume时，检测当前业务是否可以eval
        if (isCurrentTab()) {
            RateUsManager.tryShow("daily_page", handler, this);
        }
        // Restarts the GIF on the fly message holder when the adapter has one.
        FlyMessageHolder holder = adapter.getFlyMessageHolder();
        if (holder != null) {
            holder.startGif();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (playbackController != null) {
            playbackController.stop();
        }
        if (analyticsStarted) {
            analyticsStarted = false;
            AnalyzeEvents.onDailyExit();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // DailyViews looks up the views once; every later view access goes through it.
        View rootView = inflater.inflate(R.layout.layout_daily2_a, container, false);
        views = new DailyViews(rootView);
        return views.view;
    }


    /**
     * A value of -1 (NO_POSITION) can never raise the maximum.
     */
    private void recordMaxPosition(int visibleLastPositionFully) {
        if (visibleLastPositionFully > maxPosition) {
            maxPosition = visibleLastPositionFully;
        }
    }

    private void initLoadingBar(View root) {
        ProgressBar loadingBar = root.findViewById(R.id.loading_more_progress);
        ColorStateList value = ColorStateList.valueOf(root.getResources().getColor(R.color.colorPink));
        // setIndeterminateTintList exists only from API 21, so older devices keep the default
        // tint.
        if (Build.VERSION.SDK_INT >= 21) {
            loadingBar.setIndeterminateTintList(value);
        }

        DailyFragment.this.loadingBar = loadingBar;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLoadingBar(view);

        adapter = new DailyAdapter(getContext());
        // The wrapper wraps the adapter and holds the title view, so grid position 0 is the title and
        // adapter index is position - 1.
        wrapperAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        adapter.setListener(this);
        // The title header takes grid position 0.
        wrapperAdapter.addHeaderView(TitleViewFactory.createTitleView(view.getContext(), R.string.pbn_title_daily, fromType == 2));

        layoutManager = new GridLayoutManager(getActivity(), 2);
        views.recyclerView.setLayoutManager(layoutManager);

        // Caps the recycled holders of this view type at 16; a second type gets the same cap after
        // the adapter is attached.
        views.recyclerView.getRecycledViewPool().setMaxRecycledViews(1073741823, 16);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setMoveDuration(450);
        views.recyclerView.setItemAnimator(animator);

        views.recyclerView.setAdapter(wrapperAdapter);
        views.recyclerView.getRecycledViewPool().setMaxRecycledViews(1073741826, 16);

        // Positions here are wrapper positions, so the adapter type is read at position - 1. Types
        // 3 and 4 take one of two columns and all others take the full width; for example,
        // position 5 reads adapter item 4, and if that is type 3 it fills half a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // The footer check runs before the header check and the type lookup.
                if (hasFooter && position + 1 == wrapperAdapter.getItemCount()) {
                    return 2;
                }
                if (position == 0) {
                    return 2;
                }
                int type = adapter.getItemViewType(position - 1);
                if (type == 3) {
                    return 1;
                }
                if (type == 2) {
                    return 2;
                }
                if (type == 4) {
                    return 1;
                }
                return 2;
            }
        });

        views.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int pos = layoutManager.findLastCompletelyVisibleItemPosition();
                recordMaxPosition(pos);
                if (loader.isLoadedAll()) {
                    // 阻止加载
                    return;
                }
                if (loader.isLoading()) {
                    // 正在加载
                    return;
                }
                // count is the grid count, header included. With count 40: pos 39 triggers
                // onReachEnd and loads with the bar shown; pos 30 to 38 triggers onNearEnd, a
                // silent prefetch; pos 29 or lower does nothing.
                int count = layoutManager.getItemCount();
                if (pos + 1 >= count) {
                    handler.post(this::onReachEnd);
                } else if (pos + 10 >= count) {
                    handler.post(this::onNearEnd);
                }
            }

            private void onReachEnd() {
                loadNextPage(true);
            }

            private void onNearEnd() {
                loadNextPage(false);
            }
        });

        viewReady = true;
        // setLoadingState(true) then sets the list GONE and shows the progress frame.
        views.swipeLayout.setVisibility(View.INVISIBLE);
        setLoadingState(true);
        // When not primary, onChanged starts the load once the tab is selected.
        if (primary && !dataLoaded) {
            loadInitialData();
        }

        runPendingAction();


        // Login and logout only mark a pending refresh for onResume; a user change reloads at
        // once.
        userObserver = new UserStateListener(getActivity()) {
            @Override
            protected void onLoggedOut() {
                pendingRefresh = true;
            }

            @Override
            protected void onLoggedIn(String oldId) {
                pendingRefresh = true;
            }

            @Override
            protected void onUserChanged() {
                refreshData();
            }

        };
        userObserver.register();

    }


    private void runPendingAction() {
        // Registered here and unregistered in onDestroyView.
        colorObservable = new ColorImgObservable(getActivity()) {

            @Override
            protected void onColorImageChanged(String id, int newState, String quotes) {
                AppLog.debug("ColorImgObservable onColorImageChanged start DailyFragment");
                List<FeedItem> items = adapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    FeedItem item = items.get(i);
                    if (item instanceof DailyImageItem || item instanceof DailyImageWrapper) {
                        ImgEntity entity;
                        if (item instanceof DailyImageWrapper) {
                            entity = ((DailyImageWrapper) item).item.image;
                        } else {
                            entity = ((DailyImageItem) item).image;
                        }
                        if (entity.getId().equals(id)) {
                            // For the current image on the primary page, the color animation plays
                            // now if resumed; otherwise it waits in pendingAction.
                            if (id.equals(CurrentImage.getInstance().getCurrentId(false)) && primary) {
                                if (isResumed()) {
                                    resumeColorAnimation();
                                    pendingAction = null;
                                } else {
                                    pendingAction = this::resumeColorAnimation;
                                }

                            }
                            applyArtifactState(entity, newState);
                            // An empty incoming quote never replaces a stored one: stored "A" with
                            // incoming "" stays "A", while stored "" takes any incoming value.
                            if (TextUtils.isEmpty(entity.getQuotes()) || !TextUtils.isEmpty(quotes)) {
                                entity.setQuotes(quotes);
                            }
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }

            private void resumeColorAnimation() {
                playVisibleColorAnimation();
            }

            @Override
            protected void onProgressChanged(String id, MyWorkEntity myWork) {
                List<FeedItem> items = adapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    FeedItem item = items.get(i);
                    if (item instanceof DailyImageItem) {
                        ImgEntity entity = ((DailyImageItem) item).image;
                        if (entity.getId().equals(id)) {
                            entity.setProgress(myWork.getProgress());
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }

        };
        colorObservable.register();

    }


    /**
     * State 3 resets the image to its initial look (no artifact, state 0, progress -1); state 2 is
     * copied; any other value leaves the entity unchanged.
     */
    private static void applyArtifactState(ImgEntity entity, int newState) {
        if (newState == 3) {
            // 删除了作品，状态回到初始
            entity.setArtifactUrl(null);
            entity.setArtifactState(0);
            entity.setProgress(-1);
        } else if (newState == 2) {
            entity.setArtifactState(2);
        }
    }

    private void loadNextPage(boolean showLoadingBar) {
        // Paging stops while a load runs or once everything has loaded.
        if (loader.isLoading() || loader.isLoadedAll()) {
            // 正在加载，或阻止加载
            return;
        }
        if (showLoadingBar) {
            setLoadingVisible(true);
        }
        // The next page after the loader's current one, appended because isNew is false.
        int page = loader.getPage() + 1;
        requestImages(page, false, false);
    }


    private void setLoadingVisible(boolean show) {
        if (getActivity() == null) {
            return;
        }
        // Any visibility other than INVISIBLE counts as shown, so repeated calls with the same
        // value do nothing.
        if (show == (loadingBar.getVisibility() != View.INVISIBLE)) {
            return;
        }

        loadingBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader survives until onDestroy; only its running load is cancelled here.
        viewReady = false;
        colorObservable.unregister();
        userObserver.unregister();
        if (disposable != null) {
            disposable.dispose();
        }
        if (loader != null) {
            loader.cancelLoad();
        }
        for (Cancellable task : pendingTasks) {
            task.cancel();
        }
        pendingTasks.clear();
        tryAgainLayout = null;
    }

    @Override
    public void onChanged(boolean selected) {
        Logger.debug(TAG, "onSetPrimary " + selected);
        // Stored before the early return, so a later onViewCreated still sees the current
        // selection.
        primary = selected;

        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }
        if (selected) {
            selectDailyTab();
            PbnAnalyze.dailyScreenTracker.showDaily();
            if (!analyticsStarted) {
                analyticsStarted = true;
                AnalyzeEvents.onDailyEnter();
            }
        } else {
            if (analyticsStarted) {
                analyticsStarted = false;
                AnalyzeEvents.onDailyExit();
            }
            onHide();
        }
        // loadInitialData returns at once after the first call, so repeated selection does not
        // reload.
        if (selected && viewReady) {
            loadInitialData();
        }
        // The list visibility follows selection only when there are at least four main pages.
        if (viewReady && views != null && MainPageTabItems.getPageCount() >= 4) {
            views.swipeLayout.setVisibility(selected ?
                    View.VISIBLE :
                    View.GONE);
        }
        // The date watcher runs only after data has been loaded.
        if (dataLoaded) {
            if (selected) {
                if (playbackController != null) {
                    playbackController.checkDateChanged();
                    playbackController.notifyTime();
                    playbackController.start();
                }
            } else {
                if (playbackController != null) {
                    playbackController.stop();
                }
            }
        }
    }

    private void selectDailyTab() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        // Marks the tab as shown, then asks the host activity to select tab 1.
        DailyConfig.setTabShown(true);
        activity.selectTabWithScroll(1, false);
    }

    private void loadInitialData() {
        if (dataLoaded) {
            return;
        }
        category = CategoryRepository.getInstance().getSelectedCategory();
        setLoadingState(true);
        // Set before the request, so a second call returns even if this load later fails.
        dataLoaded = true;

        requestImages(0, true, false);
    }

    /**
     * The progress frame and the list frame are always shown one at a time.
     */
    private void setLoadingState(boolean loading) {
        if (loading) {
            views.progressLayout.setVisibility(View.VISIBLE);
            views.swipeLayout.setVisibility(View.GONE);
        } else {
            views.progressLayout.setVisibility(View.GONE);
            views.swipeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示或移除重试页
     *
     * @param show
     */
    private void showRetryView(boolean show) {
        if (isDetached() || getActivity() == null) {
            return;
        }
        if (show) {
            // Built once: a full-size frame holding the try-again view centered.
            if (tryAgainLayout == null) {

                // 创建新的try again页
                FrameLayout frameLayout = new FrameLayout(getActivity());
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                frameLayout.setLayoutParams(lp);

                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_try_again,
                        views.rootLayout, false);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                frameLayout.addView(view, layoutParams);

                tryAgainLayout = frameLayout;
            }

            // Attached only when detached, so repeated calls never add it twice; the typeface and
            // click listener are set on each attach.
            if (tryAgainLayout.getParent() == null && views.rootLayout != null) {
                applyAppTypeface((TextView) tryAgainLayout.findViewById(R.id.tv_retry_tips));
                tryAgainLayout.findViewById(R.id.btn_try_again).setOnClickListener(this::onTryAgainClick);
                FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rootParams.gravity = Gravity.CENTER;
                views.rootLayout.addView(tryAgainLayout, rootParams);
            }

            if (views.swipeLayout != null) {
                views.swipeLayout.setVisibility(View.GONE);
            }
        } else {
            if (tryAgainLayout != null && tryAgainLayout.getParent() != null && views.rootLayout != null) {
                views.rootLayout.removeView(tryAgainLayout);
            }
            if (views.swipeLayout != null) {
                views.swipeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onTryAgainClick(View v) {
        retryLoad();
    }

    /**
     * Hides the retry page and reloads page zero as a fresh list.
     */
    private void retryLoad() {
        showRetryView(false);
        setLoadingState(true);
        requestImages(0, true, true);
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate set up: the date watcher, the loader and its observer, and the
        // broadcast receiver.
        super.onDestroy();
        if (playbackController != null) {
            playbackController.release();
        }
        if (loader != null) {
            loader.cancelLoad();
            loader.unregisterObserver();
        }
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }


    private void postRefresh(boolean isLoadingNew) {
        // View changes run on handler, not in the loader callback.
        handler.post(() -> applyRefreshResult(isLoadingNew));
    }

    private void applyRefreshResult(boolean isLoadingNew) {
        setLoadingState(false);
        setLoadingVisible(false);
        // Only a fresh load that ended without data shows the retry page; a failed next page just
        // hides the bar.
        if (isLoadingNew) {
            showRetryView(true);
        }
    }

    /**
     * 将加载返回的数据组装为列表项
     *
     * @param isNew
     */
    private void prepareImages(List<ImgEntityAccessProxy> images, boolean isNew, final boolean halfRefresh) {
        // An empty page is reported like a finished load, so a fresh load shows the retry page.
        if (images == null || images.isEmpty()) {
            postRefresh(isNew);
            return;
        }

        DailyImageWrapper firstItem = null;

        long createTime = UserDateManager.getFirstCreateTime();
        int entityIndex = 0;
        List<DailyImageItem> items = new LinkedList<>();
        boolean isFirstUnlock = DailyConfig.isFirstUnlocked();
        int currentDay = UserDateManager.daysSinceFirstCreate();
        Calendar calendar = Calendar.getInstance();
        for (ImgEntity entity : images) {
            DailyImageItem item = new DailyImageItem();
            item.image = entity;

            // Day offsets count from the first-create time; the long literal keeps the product in
            // long. For example, day 2 gives createTime + 172,800,000 ms, and number is that
            // date's day of month.
            long timestamp = createTime + entity.getDay() * 86400_000L;
            item.isNew = entity.getDay() == currentDay;
            item.timestamp = timestamp;
            calendar.setTimeInMillis(timestamp);
            item.number = calendar.get(Calendar.DAY_OF_MONTH);
            // The first image of page zero becomes the wrapper and stays out of items. If the
            // first image is already unlocked it is marked last and unselected, otherwise
            // selected; later pages leave firstItem null.
            if (entityIndex == 0 && loader.getPage() == 0) {
                firstItem = new DailyImageWrapper();
                firstItem.item = item;
                entityIndex++;

                if (isFirstUnlock) {
                    firstItem.isSelected = false;
                    firstItem.isLast = true;
                } else {
                    firstItem.isSelected = true;
                    firstItem.isLast = false;
                }
                continue;
            }
            items.add(item);
            entityIndex++;
        }
        // A final copy is needed for the lambda.
        DailyImageWrapper finalFirstItem = firstItem;
        handler.post(() -> updateAdapter(isNew, items, finalFirstItem));
    }

    private void updateAdapter(boolean isNew, List<DailyImageItem> items, DailyImageWrapper firstItem) {
        if (adapter == null) {
            return;
        }
        setLoadingState(false);
        showRetryView(false);
        if (!isNew) {
            setLoadingVisible(false);
            Logger.debug(TAG, "insert " + items.size());
            // Appends in place: with 20 items and 10 new ones, the range insert starts at 20 with
            // a count of 10.
            int startPos = adapter.getItemCount();
            adapter.addItems(items);
            int nlen = adapter.getItemCount() - startPos;
            adapter.notifyItemRangeInserted(startPos, nlen);
        } else {
            // A fresh load replaces everything, puts the wrapper first and redraws the whole list.
            adapter.clearItems();
            adapter.addItems(items);
            if (firstItem != null) {
                adapter.prependWrapper(firstItem);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void requestImages(int page, boolean isNew, boolean isRetry) {
        // Without a selected category nothing is requested, and the loading state stays as it was.
        if (category == null) {
            return;
        }
        if (disposable != null) {
            disposable.dispose();
        }

        boolean hasNet = NetworkUtils.isNetworkAvailable(getContext());
        // Fresh loads record whether they run offline; later pages are dropped if that load had
        // network and the network is now gone.
        if (isNew) {
            offline = !hasNet;
        } else if (!offline && !hasNet) {
            // 当前离线，不允许加载更多
            return;
        }
        loader.loadCategory(category, page, isNew, offline, false);
    }

    @Override
    protected void clearPending(ImgEntity item) {
        // Saves a progress record of type 5 stamped with the current time, subscribing without
        // callbacks.
        onHide();
        ProgressEntity progressEntity = new ProgressEntity();
        progressEntity.setType(5);
        progressEntity.setTime(System.currentTimeMillis());
        DataRepository.getInstance().saveProgress(progressEntity).subscribe();
        // 记录滑到的位置
        if (this.maxPosition > 0) {
            int rawPosition = adapter.countImagesUpTo(maxPosition);
            AnalyzeEvents.track(item.getId(), AnalyzeEvents.EventType.DAILY, rawPosition);
        }
    }

    @Override
    public void setupViews() {
        views.recyclerView.smoothScrollToPosition(0);
    }

    // 对可见范围内的当前图片播放上色动画
    private void playVisibleColorAnimation() {
        // Returns when detached, hidden or removing.
        if (!isDetached() && !isHidden() && !isRemoving()) {
        } else {
            return;
        }
        if (layoutManager == null) {
            return;
        }
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();


        if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION) {
            return;
        }
        if (lastVisible > adapter.getItemCount()) {
            return;
        }
        DailyImageHolder holder = null;
        final String currentId = CurrentImage.getInstance().getCurrentId(true);
        if (TextUtils.isEmpty(currentId)) {
            return;
        }
        // The scan reads adapter items by firstVisible, and the holder is looked up at
        // firstVisible + 1, the grid position shifted by the header.
        while (firstVisible <= lastVisible && firstVisible < adapter.getItemCount()) {
            FeedItem item = adapter.getItems().get(firstVisible);

            if (item instanceof DailyImageItem) {
                ImgEntity image = ((DailyImageItem) item).image;
                if (currentId.equals(image.getId())) {
                    Logger.debug(TAG, "startColorMatrixAnimation id:" + currentId);
                    holder = (DailyImageHolder) views.recyclerView.findViewHolderForAdapterPosition(firstVisible + 1);
                    break;
                }
            }
            firstVisible++;
        }
        if (holder == null) {
            return;
        }
        playEnterAnimation(holder.imageView, holder.cardView);
    }

    @Override
    public void onClaimResult(boolean success, boolean tomorrow, DailyImageItem item, FlyMessageHolder holder) {
        if (isDetached()) {
            return;
        }
        // A fresh claim for today needs a loaded holder and a first wrapper. It scrolls to the
        // top, hides the message, cancels the holder's loading 100 ms later, and marks the wrapper
        // the same way prepareImages marks an unlocked first image.
        if (success && !tomorrow) {
            if (!holder.isLoaded()) {
                Logger.debug(TAG, "not ready");
                return;
            }
            DailyImageWrapper selectedWrapper = adapter.getFirstWrapper();
            if (selectedWrapper == null) {
                return;
            }
            views.recyclerView.smoothScrollToPosition(0);

            holder.reportVisibility(false);
            handler.postDelayed(() -> addPendingTask(holder), 100L);
            selectedWrapper.isLast = true;
            selectedWrapper.isSelected = false;
            DailyConfig.setClaimed(true);


            PbnAnalyze.dailyScreenTracker.clickGift(false);

            return;
        }
        // In every other case the image opens at position 0, but only once the holder's animation
        // has finished.
        PbnAnalyze.dailyScreenTracker.clickGift(true);
        if (!holder.updateVisibility()) {
            // 动画还没完成
            Logger.debug(TAG, "animation not show finish");
            return;
        }
        onImageClick(0, item, holder.imageView, holder.getSource());
        if (success) {
            Logger.info(TAG, "repeat claim today daily");
        } else if (tomorrow) {
            Logger.error(TAG, "tomorrow daily is claimed???");
        } else {
            Logger.info(TAG, "tomorrow can not claim!");
        }


    }

    private void addPendingTask(FlyMessageHolder holder) {
        // Runs 100 ms after the claim, so it checks again that the fragment is still attached.
        if (isDetached()) {
            return;
        }
        Cancellable task = holder.cancelLoading();
        pendingTasks.add(task);
    }

    @Override
    public void onImageClick(int position, DailyImageItem item, ImageView imageView, Object source) {
        openArtwork(position, item.image, imageView, source);
    }

    @Override
    protected void openArtwork(int position, ImgEntity img, ImageView imageView, Object source) {
        long clickTime = System.currentTimeMillis();
        // Debounces clicks to one per second. After a click at 5000 ms, one at 5600 is ignored and
        // one at 6100 opens; ignored clicks do not move lastClickTime.
        if (clickTime - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = clickTime;
        PbnAnalyze.dailyScreenTracker.clickPic();

        // Marks the image's source and access before the base class opens it.
        img.setFromType(4);
        img.setAccess(0);
        ShowRateTracker.getInstance().track(img.getId(),
                PbnAnalyze.PicShowRate.Type.CLICK_UNLOCK, PbnAnalyze.PicShowRate.From.DailyPic);
        super.openArtwork(position, img, imageView, source);

    }


    private void notifyPlaybackItem(int year, int month, int day) {
        if (adapter == null) {
            return;
        }
        DailyImageWrapper wrapper = adapter.getFirstWrapper();
        // The date is forwarded only when the list has a first wrapper.
        if (wrapper == null) {
            return;
        }
        adapter.updateFlyTime(year, month, day);
    }


    protected void refreshData() {
        // Set before the detached check, so the flag is set even when no reload follows.
        adapter.setNeedsNewHolder(true);
        // 全局刷新
        if (isDetached()) {
            return;
        }
        showRetryView(false);
        setLoadingState(true);
        requestImages(0, true, false);
    }


    @Override
    protected void releaseResources() {
        if (adapter == null) {
            return;
        }
        if (layoutManager == null) {
            return;
        }
        try {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();

            if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION) {
                return;
            }
            if (lastVisible > adapter.getItemCount()) {
                return;
            }
            // Detaches holders up to four positions beyond each visible end, capped at the item
            // count. For example, visible 10..15 detaches 6..19, then the items are emptied and
            // the adapter dropped.
            int first = Math.max(0, firstVisible - 4);
            int end = Math.min(adapter.getItemCount(), lastVisible + 4);
            while (first <= end) {
                // 释放掉所有已加载的图片资源
                BaseDailyHolder holder = (BaseDailyHolder) views.recyclerView.findViewHolderForAdapterPosition(first);
                if (holder != null) {
                    holder.onDetach();
                }
                first++;
            }
            adapter.getItems().clear();
            adapter = null;
        } catch (Exception e) {
            // 释放过程中的异常直接忽略
        }
    }

    /**
     * Hook called when the tab is deselected and in clearPending.
     */
    protected void onHide() {
        // 默认无操作
    }

}
