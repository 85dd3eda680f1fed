/*
 * Shows a two-column grid of dated daily pictures for the selected category, loaded page by page
 * through a GalleryLoader. Adapter index 0 holds a title slot for the day's claimable picture and
 * its timer. Loading starts once the fragment is primary and its view exists. Loader results
 * arrive in callbacks that build DailyImageItem objects and post them to the handler, which
 * updates the adapter. Broadcasts, color and progress observers and user-state listeners refresh
 * single rows or the whole page. Claiming the title picture runs a timed chain: fade the gift, fly
 * a bitmap snapshot into the grid, insert the item, then reload the daily entry. Cancellable work
 * is collected in pendingTasks and cancelled when the view is destroyed.
 */
package com.minovex.business.daily.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.App;
import com.minovex.analyze.AnalyzeEvents;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateTracker;
import com.minovex.business.current.CurrentImage;
import com.minovex.business.daily.DailyConfig;
import com.minovex.business.daily.feed.BaseDailyHolder;
import com.minovex.business.daily.feed.DailyImageHolder;
import com.minovex.business.daily.feed.DailyImageItem;
import com.minovex.business.daily.feed.DailyImageWrapper;
import com.minovex.business.daily.feed.DateChangeWatcher;
import com.minovex.business.daily.feed.FeedItem;
import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.main.BaseMainFragment;
import com.minovex.business.main.MainActivity;
import com.minovex.business.main.MainPageTabItems;
import com.minovex.business.rateus.RateUsManager;
import com.minovex.cloud.user.UserStateListener;
import com.minovex.common.base.BooleanCallback;
import com.minovex.common.share.Cancellable;
import com.minovex.common.share.ShareBitmapUtils;
import com.minovex.data.observer.ColorImgObservable;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.ProgressEntity;
import com.minovex.data.repository.CategoryRepository;
import com.minovex.data.repository.DataRepository;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.log.AppLog;
import com.minovex.library.base.NetworkUtils;
import com.minovex.restful.bean.DailyResponse;
import com.paintitfunny.colorbynumber.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Serves as the adapter's click listener for title and image rows, and as the BooleanCallback
 * passed to RateUsManager.tryShow.
 */
public class DailyFragment extends BaseMainFragment implements DailyAdapter.OnDailyItemClickListener, BooleanCallback {


    /**
     * Created in onCreateView; most view methods dereference it directly, so they assume the view
     * has been created.
     */
    private DailyLayoutHolder views;

    private com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter wrapperAdapter;
    /**
     * Updated by onChanged even when it returns early; gates the first page load and the start of
     * the analytics session in onResume.
     */
    private boolean isPrimary;
    /**
     * Set true before the first request is sent, so loadFirstPage runs at most once per fragment
     * instance even if that request fails; retry and refreshData call requestPage directly
     * instead.
     */
    private boolean dataLoaded;
    /**
     * True only between onViewCreated and onDestroyView; onChanged uses it to decide whether
     * loading or view visibility changes can be applied yet.
     */
    private boolean viewReady;

    private int fromType;
    /**
     * Pairs each startDailyPageSession with exactly one endDailyPageSession across onResume,
     * onPause and onChanged, so a session is never started twice.
     */
    private boolean analyticsStarted;
    /**
     * Timestamp of the last accepted artwork click, used for the 1000 ms debounce in openArtwork.
     */
    private long lastClickTime;
    private View loadingProgress;

    /**
     * Set by the user-state listener when the user or user id changes, and consumed on the next
     * onResume once data has been loaded.
     */
    private boolean needRefresh;


    private BroadcastReceiver slideReceiver;

    private LocalBroadcastManager broadcastManager;
    ImageView animView;

    private View tryAgainView;
    /**
     * Subscription of the current loadDaily request; it is disposed before any new page request or
     * daily request, and when the view is destroyed.
     */
    private Disposable disposable;
    /**
     * Animations and image tasks started during the claim flow; onDestroyView cancels and clears
     * all of them, which also stops animations that would otherwise touch the overlay bitmap.
     */
    private Set<Cancellable> pendingTasks = new HashSet<>();
    /**
     * Given the fragment, refreshTask and a time callback; it is started in onResume or when the
     * page becomes primary, stopped on pause or when not primary, and released in onDestroy.
     */
    private DateChangeWatcher claimManager;
    /**
     * Kept as a single Runnable instance so the same object is handed to the date watcher.
     */
    private Runnable refreshTask = this::refreshData;
    /**
     * 是否离线
     */
    private boolean offlineMode;
    /**
     * Two-column grid set in onViewCreated; its positions include the header row, so inner adapter
     * indexes are one lower.
     */
    private GridLayoutManager layoutManager;

    /**
     * Largest completely visible position seen so far, or -1 before any scroll; clearPending uses
     * it to count how far the user has scrolled.
     */
    protected int maxPosition = -1;

    private GalleryLoader loader;
    private boolean hasMore;
    private UserStateListener userObserver;
    /**
     * While null, requestPage does nothing, so no page loads until a category is selected.
     */
    private CategoryEntity category;
    private ColorImgObservable colorObserver;

    protected DailyAdapter adapter;
    /**
     * The most recently scheduled claim animation; scheduling a new one marks this one cancelled.
     */
    private PendingAnimation animTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the launch source, then registers a local receiver, creates the loader and creates
        // the date watcher; all of these live until onDestroy.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromType = getArguments().getInt("from_type");
        }
        category = CategoryRepository.getInstance().getSelectedCategory();
        FragmentActivity activity = getActivity();
        // Without an activity no receiver is registered and broadcastManager stays null, which
        // onDestroy checks before unregistering.
        if (activity != null) {
            broadcastManager = LocalBroadcastManager.getInstance(activity);
            IntentFilter filter = new IntentFilter();
            filter.addAction("slide_to_top");
            filter.addAction("renewStepOkey");
            slideReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if ("slide_to_top".equals(intent.getAction())) {
                        views.recyclerView.smoothScrollToPosition(0);
                    } else if ("renewStepOkey".equals(intent.getAction())) {
                        // Rebinds only the first row whose image id matches the broadcast id,
                        // whether the image sits directly in a DailyImageItem or inside a
                        // DailyImageWrapper; rows without an image are skipped.
                        if (adapter == null) {
                            return;
                        }
                        String id = intent.getStringExtra("key_imgid");
                        if (TextUtils.isEmpty(id)) {
                            return;
                        }
                        List<FeedItem> items = adapter.getItems();
                        for (int i = 0; i < items.size(); i++) {
                            FeedItem item = items.get(i);
                            ImgEntity image = null;
                            if (item instanceof DailyImageItem) {
                                image = ((DailyImageItem) item).image;
                            } else if (item instanceof DailyImageWrapper) {
                                if (((DailyImageWrapper) item).item != null) {
                                    image = ((DailyImageWrapper) item).item.image;
                                }
                            }
                            if (image == null) {
                                continue;
                            }
                            if (TextUtils.equals(image.getId(), id)) {
                                // Index i is an inner adapter index, so the notification goes to
                                // the inner adapter rather than to the header wrapper.
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }
            };
            broadcastManager.registerReceiver(slideReceiver, filter);
        }

        // Both loader callbacks only post work to the handler, so views are touched only from
        // handler runnables.
        loader = new GalleryLoader(false) {
            @Override
            protected void onPageLoaded(List<ImgEntityAccessProxy> images, boolean isReplace, boolean hasMore) {
                onImagesLoaded(images, isReplace, hasMore);
            }

            @Override
            protected void onLoadingChanged(boolean isLoading) {
                // The flag reported here reaches showLoadResult, where true adds the retry view.
                postLoadResult(isLoading);
            }
        };

        // The time callback forwards hours, minutes and seconds to the title row through
        // updateItemProgress.
        claimManager = new DateChangeWatcher(this, refreshTask, new DateChangeWatcher.TimeListener() {
            @Override
            public void onTime(int h, int m, int s) {
                updateItemProgress(h, m, s);
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Checks for a date change, pushes the current time to the title, then starts ticking;
        // onPause stops it again.
        if (claimManager != null) {
            claimManager.checkDateChanged();
            claimManager.notifyTime();
            claimManager.start();
        }
        if (isPrimary && !analyticsStarted) {
            analyticsStarted = true;
            AnalyzeEvents.startDailyPageSession();
        }
        // Applies a refresh deferred by a user change, but only after the first page has loaded;
        // before that, the first load already fetches fresh data.
        if (dataLoaded && needRefresh) {
            needRefresh = false;
            refreshData();
        }

        // isCurrentTab and handler come from the base fragment; the rate prompt is only attempted
        // while this tab is shown.
        if (isCurrentTab()) {
            RateUsManager.tryShow("daily_page", handler, this);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the timer and closes any open analytics session so that time off-screen is not
        // counted.
        if (claimManager != null) {
            claimManager.stop();
        }
        if (analyticsStarted) {
            analyticsStarted = false;
            AnalyzeEvents.endDailyPageSession();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the holder keeps references to the recycler, swipe layout,
        // progress bar and root layout used throughout.
        View rootView = inflater.inflate(R.layout.layout_daily2_a, container, false);
        views = new DailyLayoutHolder(rootView);
        return views.rootView;
    }


    /**
     * Keeps the maximum only: scrolling to 12 and then back to 5 leaves maxPosition at 12.
     */
    private void updateMaxPosition(int postion) {
        if (postion > maxPosition) {
            maxPosition = postion;
        }
    }

    /**
     * The tint is applied only on API 21 and later; older devices keep the default spinner color.
     * The spinner is kept as the footer loading indicator.
     */
    private void initLoadingProgress(View rootView) {
        ProgressBar progress = rootView.findViewById(R.id.loading_more_progress);
        ColorStateList tintList = ColorStateList.valueOf(rootView.getResources().getColor(R.color.colorPink));
        if (Build.VERSION.SDK_INT >= 21) {
            progress.setIndeterminateTintList(tintList);
        }
        loadingProgress = progress;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLoadingProgress(view);

        // The inner adapter is wrapped so the title view can be a header; wrapper position = inner
        // index + 1, which is why the span lookup reads position - 1 and view holders are looked
        // up at i + 1.
        adapter = new DailyAdapter(getContext());
        wrapperAdapter = new com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter(adapter);
        adapter.setListener(this);
        View titleView = TitleViewFactory.createTitleView(view.getContext(),
                R.string.pbn_title_daily, fromType == 2);
        wrapperAdapter.addHeaderView(titleView);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        views.recyclerView.setLayoutManager(layoutManager);
        // Allows up to 16 recycled holders for each of these two view type ids instead of the
        // pool's default.
        views.recyclerView.getRecycledViewPool().setMaxRecycledViews(1073741823, 16);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setMoveDuration(450);
        views.recyclerView.setItemAnimator(animator);
        views.recyclerView.setAdapter(wrapperAdapter);
        views.recyclerView.getRecycledViewPool().setMaxRecycledViews(1073741826, 16);
        // The header row (position 0) and a final row while hasMore spans both columns; inner view
        // types 3 and 4 take one column, and type 2 or any other type takes a full row. Example:
        // position 5 maps to inner index 4; if that row is type 3, it fills one of the two
        // columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (hasMore && position + 1 == wrapperAdapter.getItemCount()) {
                    return 2;
                }
                if (position == 0) {
                    return 2;
                }

                int viewType = adapter.getItemViewType(position - 1);
                if (viewType == 3) {
                    return 1;
                }
                if (viewType == 2) {
                    return 2;
                }
                if (viewType == 4) {
                    return 1;
                }

                return 2;
            }
        });

        // With 40 items, a last fully visible position of 39 loads the next page with the spinner,
        // 30 to 38 prefetches silently, and anything below 30 does nothing.
        views.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                updateMaxPosition(lastVisibleItemPosition);
                // No new request is started while one is running or after the loader reports that
                // everything is loaded.
                if (loader.isLoading() || loader.isLoadedAll()) {
                    return;
                }
                int itemCount = layoutManager.getItemCount();
                if (lastVisibleItemPosition + 1 >= itemCount) {
                    // Posted so the load starts after the scroll callback returns rather than
                    // during layout.
                    handler.post(() -> loadNextPageWithIndicator());
                } else if (lastVisibleItemPosition + 10 >= itemCount) {
                    handler.post(() -> {
                        prefetchNextPage();
                    });
                }
            }

            private void loadNextPageWithIndicator() {
                loadMore(true);
            }

            private void prefetchNextPage() {
                loadMore(false);
            }
        });


        // showContent(true) then hides the list and shows the progress bar until the first results
        // arrive.
        viewReady = true;
        views.swipeLayout.setVisibility(View.INVISIBLE);
        showContent(true);
        // If the page is not primary yet, the first load waits until onChanged(true).
        if (isPrimary && !dataLoaded) {
            loadFirstPage();
        }

        // Registers the observer that updates rows when an image's color status or progress
        // changes.
        runPendingAction();

        // User or user id changes only set a flag handled in onResume; onUserReady reloads at
        // once.
        userObserver = new UserStateListener(getActivity()) {
            @Override
            protected void onUserChanged() {
                needRefresh = true;
            }

            @Override
            protected void onUserIdChanged(String uid) {
                needRefresh = true;
            }

            @Override
            protected void onUserReady() {
                refreshData();
            }
        };
        userObserver.register();

    }

    private void runPendingAction() {
        // Both callbacks look only at DailyImageItem rows, so the title wrapper is not updated
        // here.
        colorObserver = new ColorImgObservable(getActivity()) {

            @Override
            protected void onColorImageChanged(String id, int status, String quotes) {
                AppLog.info("ColorImgObservable onColorImageChanged start DailyFragment_a");
                List<FeedItem> items = adapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    FeedItem item = items.get(i);
                    if (!(item instanceof DailyImageItem)) {
                        continue;
                    }
                    DailyImageItem imageItem = (DailyImageItem) item;
                    if (!imageItem.image.getId().equals(id)) {
                        continue;
                    }
                    // When the changed image is the current image and the page is primary, the
                    // animation runs now if resumed; otherwise it is stored in pendingAction from
                    // the base class to run later.
                    if (id.equals(CurrentImage.getInstance().getImageId(false))) {
                        if (isPrimary) {
                            if (isResumed()) {
                                startMatrixAnimation();
                                pendingAction = null;
                            } else {
                                pendingAction = () -> startMatrixAnimation();
                            }
                        }
                    }
                    // Status, quotes and rebind are applied whether or not the animation branch
                    // ran; the loop stops at the first match.
                    applyColorStatus(imageItem.image, status);
                    imageItem.image.setQuotes(quotes);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }

            @Override
            protected void onProgressChanged(String id, MyWorkEntity entity) {
                List<FeedItem> items = adapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    FeedItem item = items.get(i);
                    if (!(item instanceof DailyImageItem)) {
                        continue;
                    }
                    ImgEntity imgEntity = ((DailyImageItem) item).image;
                    if (!imgEntity.getId().equals(id)) {
                        continue;
                    }

                    // Copies the saved work's progress onto the matching row and rebinds only that
                    // row.
                    imgEntity.setProgress(entity.getProgress());
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        };
        colorObserver.register();
    }

    /**
     * Status 3 clears the artifact URL, sets state 0 and progress -1; status 2 sets only the
     * artifact state; any other status leaves the entity unchanged.
     */
    private static void applyColorStatus(ImgEntity entity, int status) {
        if (status == 3) {
            entity.setArtifactUrl(null);
            entity.setArtifactState(0);
            entity.setProgress(-1);
        } else if (status == 2) {
            entity.setArtifactState(2);
        }
    }

    /**
     * Appends the page after the loader's current page, for example page 3 after page 2, without
     * replacing the existing items.
     */
    private void loadMore(boolean loadingVisible) {
        if (loader.isLoadedAll() || loader.isLoading()) {
            return;
        }
        if (loadingVisible) {
            setLoadingVisible(true);
        }
        int page = loader.getPage() + 1;
        requestPage(page, false, false);

    }


    /**
     * Any visibility other than INVISIBLE counts as shown, and this method only switches between
     * VISIBLE and INVISIBLE; redundant calls return early, and nothing happens without an
     * activity.
     */
    private void setLoadingVisible(boolean visible) {
        if (getActivity() == null) {
            return;
        }
        boolean currentVisible = loadingProgress.getVisibility() != View.INVISIBLE;
        if (visible == currentVisible) {
            return;
        }
        loadingProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Undoes what onViewCreated and later loads set up; the loader itself lives on and is
     * unregistered in onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
        colorObserver.unregister();
        userObserver.unregister();
        if (disposable != null) {
            disposable.dispose();
        }
        if (loader != null) {
            loader.cancelLoad();
        }
        // Cancels every animation or image task from the claim flow, then clears the set so a new
        // view starts empty.
        for (Cancellable task : pendingTasks) {
            task.cancel();
        }
        pendingTasks.clear();
        tryAgainView = null;
    }

    /**
     * Called when this page becomes or stops being the primary tab; isPrimary is updated first so
     * onViewCreated and onResume still see the latest value if this returns early.
     */
    @Override
    public void onChanged(boolean primary) {
        com.debug.log.Logger.info("DailyFragment2_a", "onSetPrimary " + primary);
        isPrimary = primary;
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }

        if (primary) {
            switchToDailyTab();
            PbnAnalyze.dailyScreenTracker.showDaily();
            if (!analyticsStarted) {
                analyticsStarted = true;
                AnalyzeEvents.startDailyPageSession();
            }
        } else {
            if (analyticsStarted) {
                analyticsStarted = false;
                AnalyzeEvents.endDailyPageSession();
            }
            onHidden();
        }

        // loadFirstPage is a no-op after the first call, so becoming primary again does not
        // reload.
        if (primary && viewReady) {
            loadFirstPage();
        }
        if (viewReady) {
            // The list's visibility only follows primary state when there are at least four main
            // pages.
            if (views != null && MainPageTabItems.getPageCount() >= 4) {
                views.swipeLayout.setVisibility(primary ? View.VISIBLE : View.GONE);
            }
        }

        // The date watcher is only started or stopped once data has loaded; before that, onResume
        // handles it.
        if (!dataLoaded) {
            return;
        }
        if (primary) {
            if (claimManager != null) {
                claimManager.checkDateChanged();
                claimManager.notifyTime();
                claimManager.start();
            }
        } else {
            if (claimManager != null) {
                claimManager.stop();
            }
        }
    }

    /**
     * Requires the host to be MainActivity; marks the daily tab as visited and selects tab index
     * 1.
     */
    private void switchToDailyTab() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        DailyConfig.setTabVisited(true);
        activity.selectTabWithScroll(1, false);
    }

    /**
     * Reads the selected category again, because it may have changed since onCreate.
     */
    private void loadFirstPage() {
        if (dataLoaded) {
            return;
        }
        category = CategoryRepository.getInstance().getSelectedCategory();
        showContent(true);
        dataLoaded = true;
        requestPage(0, true, false);
    }

    /**
     * Shows either the progress bar or the list; the two are never visible together.
     */
    private void showContent(boolean loading) {
        if (loading) {
            views.progressBar.setVisibility(View.VISIBLE);
            views.swipeLayout.setVisibility(View.GONE);
        } else {
            views.progressBar.setVisibility(View.GONE);
            views.swipeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The retry container is built once and reused; it is only added when it has no parent, so
     * repeated calls never add it twice. -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
     */
    private void showRetryView(boolean show) {
        if (isDetached() || getActivity() == null) {
            return;
        }
        if (show) {
            if (tryAgainView == null) {
                tryAgainView = new FrameLayout(getActivity());
                tryAgainView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
                params.gravity = Gravity.CENTER;

                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_try_again, views.rootLayout, false);
                ((FrameLayout) tryAgainView).addView(view, params);
            }

            if (tryAgainView.getParent() == null && views.rootLayout != null) {
                applyAppTypeface(((FrameLayout)tryAgainView).findViewById(R.id.tv_retry_tips));

                // The click listener and typeface are set each time the view is re-added to the
                // root layout.
                tryAgainView.findViewById(R.id.btn_try_again).setOnClickListener(this::onRetryClick);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                params.gravity = Gravity.CENTER;
                views.rootLayout.addView(tryAgainView, params);
            }
            if (views.swipeLayout != null) {
                views.swipeLayout.setVisibility(View.GONE);
            }
        } else {
            // Hiding removes the container from the root layout but keeps it for reuse until
            // onDestroyView nulls it.
            if (tryAgainView != null && tryAgainView.getParent() != null && views.rootLayout != null) {
                views.rootLayout.removeView(tryAgainView);
            }
            if (views.swipeLayout != null) {
                views.swipeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onRetryClick(View view) {
        retry();
    }

    /**
     * Hides the retry view, shows the progress bar and replaces the list with page 0.
     */
    private void retry() {
        showRetryView(false);
        showContent(true);
        requestPage(0, true, true);
    }

    @Override
    public void onDestroy() {
        // Releases the date watcher, stops and unregisters the loader, then removes the receiver
        // that was registered in onCreate.
        super.onDestroy();
        if (claimManager != null) {
            claimManager.release();
        }
        if (loader != null) {
            loader.cancelLoad();
            loader.unregisterObserver();
        }

        // The receiver is unregistered also when the fragment was detached before being destroyed.
        if (broadcastManager == null) {
            return;
        }
        broadcastManager.unregisterReceiver(slideReceiver);
    }


    /**
     * Moves the loader's callback onto the handler before any view is touched.
     */
    private void postLoadResult(boolean isLoading) {
        handler.post(() -> showLoadResult(isLoading));
    }

    /**
     * Ends both loading indicators; a true flag also shows the retry view over the empty list.
     */
    private void showLoadResult(boolean isLoading) {
        showContent(false);
        setLoadingVisible(false);
        if (isLoading) {
            showRetryView(true);
        }
    }

    /**
     * An empty or null page shows retry when it would have replaced the list, and otherwise only
     * hides the spinners. Each image's date is createAt + day × 86,400,000 ms; for example, day 3
     * gives createAt + 259,200,000. The 24L keeps this product in long arithmetic.
     */
    private void onImagesLoaded(List<ImgEntityAccessProxy> images, boolean isReplace, boolean hasMore) {
        if (images == null || images.isEmpty()) {
            postLoadResult(isReplace);
            return;
        }
        long createAt = UserDateManager.getCreatedAt();
        List<DailyImageItem> list = new LinkedList<>();
        boolean usingDailyItem = DailyConfig.isClaimed();
        int todayDays = UserDateManager.getTodayDays();
        Calendar calendar = Calendar.getInstance();
        int i = 0;
        DailyImageWrapper itemWrapper = null;
        for (ImgEntity entity : images) {
            DailyImageItem item = new DailyImageItem();
            item.image = entity;
            long ms = entity.getDay() * 24L * 3600 * 1000;
            long timestamp = createAt + ms;
            // An image is new when its day equals the user's current day count; number is the day
            // of the month of its date.
            item.isNew = entity.getDay() == todayDays;
            item.timestamp = timestamp;
            calendar.setTimeInMillis(timestamp);
            item.number = calendar.get(Calendar.DATE);

            // While today's daily has not been claimed, the first image of page 0 is taken out of
            // the grid and becomes the selected title wrapper.
            if (i == 0 && loader.getPage() == 0 && !usingDailyItem) {
                DailyImageWrapper wrapper = new DailyImageWrapper();
                wrapper.item = item;
                wrapper.isSelected = true;
                wrapper.isLast = false;
                itemWrapper = wrapper;
                i++;
                continue;
            }
            list.add(item);
            i++;
        }

        DailyImageWrapper finalWrapper = itemWrapper;
        // The list is built in the loader callback and handed to the main thread in one post,
        // along with the wrapper chosen above.
        handler.post(() -> applyList(isReplace, list, usingDailyItem, finalWrapper));
    }

    private void applyList(boolean isReplace, List list, boolean usingDailyItem, DailyImageWrapper wrapper) {
        // The adapter is null after releaseResources, so late results are dropped.
        if(adapter == null){
            return;
        }
        showContent(false);
        showRetryView(false);
        if (!isReplace) {
            setLoadingVisible(false);
            com.debug.log.Logger.info("DailyFragment2_a", "insert " + list.size());
            // The inserted range comes from the size difference: 20 items before and 10 added
            // gives start 20 and count 10.
            int start = adapter.getItemCount();
            adapter.addItems(list);
            int count = adapter.getItemCount() - start;
            adapter.notifyItemRangeInserted(start, count);
        } else {
            adapter.clearItems();
            adapter.addItems(list);
            // In the unclaimed case the wrapper from onImagesLoaded fills the title slot. In the
            // claimed case the title is rebuilt and subscribeDaily then fetches the daily entry to
            // fill it.
            if (!usingDailyItem) {
                adapter.addTitleItem(wrapper);
                adapter.notifyDataSetChanged();
            } else {
                DailyImageWrapper emptyWrapper = new DailyImageWrapper();
                emptyWrapper.isLast = false;
                emptyWrapper.isSelected = false;
                emptyWrapper.item = null;
                adapter.addTitleItem(w);
                adapter.notifyDataSetChanged();
                subscribeDaily();
            }
        }
    }

    /**
     * The forceReload parameter is not passed to the loader; only page, replace and offlineMode
     * affect the request.
     */
    private void requestPage(int page, boolean replace, boolean forceReload) {
        if (category == null) {
            return;
        }
        // A daily request still in flight is dropped so its result cannot overwrite the list being
        // loaded.
        if (disposable != null) {
            disposable.dispose();
        }

        boolean networkAvailable = NetworkUtils.isNetworkAvailable(getContext());

        //重新刷新的时候，判断是否有网络，更新是否仅离线翻页
        if (replace) {
            offlineMode = !networkAvailable;
        } else {
            //在线模式下，如果网络断开，不再翻页
            if (!offlineMode && !networkAvailable) {
                return;
            }
        }

        // Later pages use the offline flag decided by the last replace, so paging continues from
        // the same source as the first page.
        loader.loadCategory(category, page, replace, offlineMode, false);

    }

    /**
     * Saves a progress record of type 5 stamped with the current time, firing the save with an
     * empty subscribe. It also logs the click with the number of images up to the furthest
     * scrolled position, only once maxPosition is above 0.
     */
    @Override
    protected void clearPending(ImgEntity entity) {
        onHidden();
        ProgressEntity progressEntity = new ProgressEntity();
        progressEntity.setType(5);
        progressEntity.setTime(System.currentTimeMillis());
        DataRepository.getInstance().saveProgress(progressEntity).subscribe();
        if (maxPosition > 0) {
            int count = adapter.countImagesUpTo(maxPosition);
            AnalyzeEvents.logPicClick(entity.getId(), AnalyzeEvents.EventType.DAILY, count);
        }

    }

    @Override
    public void scrollToTop() {
        views.recyclerView.smoothScrollToPosition(0);
    }


    /**
     * Looks through the visible range for the row showing the current image and builds a fly
     * animation between that row's image and card views.
     */
    private void startMatrixAnimation() {

        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }
        DailyImageHolder holder;
        if (this.layoutManager == null) {
            return;
        }
        int firstVisiblePosition = this.layoutManager.findFirstVisibleItemPosition();
        int clickReady = this.layoutManager.findLastVisibleItemPosition();
        if (firstVisiblePosition == -1 || clickReady == -1) {
            return;
        }
        // Stops if the last visible position is beyond the adapter's item count.
        if (clickReady > adapter.getItemCount()) {
            return;
        }
        List<FeedItem> items = adapter.getItems();
        String id = CurrentImage.getInstance().getImageId(true);
        if (TextUtils.isEmpty(id)) {
            return;
        }
        for (int i = firstVisiblePosition; i <= clickReady && i < adapter.getItemCount(); i++) {
            FeedItem item = items.get(i);
            if (!(item instanceof DailyImageItem)) {
                continue;
            }
            DailyImageItem imageItem = (DailyImageItem) item;
            if (!id.equals(imageItem.image.getId())) {
                continue;
            }
            com.debug.log.Logger.info("DailyFragment2_a", "startColorMatrixAnimation id:" + id);
            // Holder lookup uses i + 1 because of the header; if the row is not bound, nothing
            // happens.
            holder = (DailyImageHolder) views.recyclerView.findViewHolderForAdapterPosition(i + 1);
            if (holder == null) {
                return;
            }
            ImageView imageView = holder.imageView;
            createFlyAnimation(imageView, holder.cardView);
            return;
        }
    }

    @Override
    public void onClickTitle(boolean claimable, boolean inPlay, DailyImageItem item, TitleViewHolder holder) {
        onTitleClick(claimable, inPlay, item, holder);
    }

    /**
     * A claim runs only when the day is claimable, not in play, and the title image is ready. From
     * the click, the gift fades after 100 ms, the fly step runs after 600 ms, the gift animation
     * starts about 500 ms later and the daily reload about 800 ms after that. All other
     * combinations only log.
     */
    private void onTitleClick(boolean claimable, boolean inPlay, DailyImageItem item, TitleViewHolder holder) {
        if (isDetached()) {
            return;
        }
        if (claimable && !inPlay) {
            if (!holder.isImageLoaded()) {
                com.debug.log.Logger.info("DailyFragment2_a", "not ready");
                return;
            }
            // Tracked so that onDestroyView or a failed fly step can cancel it.
            Cancellable task = holder.loadTitleImage();
            pendingTasks.add(task);

            DailyImageWrapper wrapper = adapter.getTitleItem();
            if (wrapper == null) {
                return;
            }
            views.recyclerView.smoothScrollToPosition(0);
            // Marks the title wrapper before rebinding row 0 so the title can redraw in its claim
            // state.
            wrapper.isLast = true;
            adapter.notifyItemChanged(0);
            handler.postDelayed(() -> trackAnimation(holder), 100);
            schedulePendingAnimation(item);
            onClaimStart();
            PbnAnalyze.dailyScreenTracker.clickGift(false);
        } else {
            PbnAnalyze.dailyScreenTracker.clickGift(true);
            if (claimable) {
                com.debug.log.Logger.warn("DailyFragment2_a", "repeat claim today daily");
            } else if (inPlay) {
                com.debug.log.Logger.error("DailyFragment2_a", "tomorrow daily is claimed???");
            } else {
                com.debug.log.Logger.warn("DailyFragment2_a", "tomorrow can not claim!");
            }

        }

    }

    /**
     * Skipped once detached; otherwise the fade task is kept so it can be cancelled later.
     */
    private void trackAnimation(TitleViewHolder holder) {
        if (isDetached()) {
            return;
        }
        pendingTasks.add(holder.fadeOutGift());
    }


    /**
     * Wrapper positions 1 and 3 are read as the title and the first grid image. Any exception,
     * such as an unbound or differently typed holder, is caught and returns false, which sends
     * PendingAnimation to its fallback.
     */
    private boolean startFlyAnimation() {
        TitleViewHolder titleHolder;
        DailyImageHolder imageHolder;
        try {
            titleHolder = (TitleViewHolder) views.recyclerView.findViewHolderForAdapterPosition(1);
            imageHolder = (DailyImageHolder) views.recyclerView.findViewHolderForAdapterPosition(3);
            ImageView startView = titleHolder.imageView;
            ImageView endView = imageHolder.imageView;
            animView = addAnimationView(startView);
            AnimationSet set = createFlyAnimation(startView, endView);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isDetached() || isRemoving()) {
                        return;
                    }
                    AlphaAnimation fadeAnimation = createFadeAnimation(animView);
                    animView.clearAnimation();
                    animView.startAnimation(fadeAnimation);
                    // The fade is registered for cancellation as well, since its end listener
                    // recycles the bitmap.
                    pendingTasks.add(fadeAnimation::cancel);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animView.clearAnimation();
            animView.startAnimation(set);
            //保证fragment销毁时，能够回收bitmap
            pendingTasks.add(set::cancel);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Fades from full opacity to 0.2 over 500 ms and keeps that state. At the end it removes the
     * overlay, clears its drawable and recycles the snapshot, skipped once detached or removing.
     */
    private AlphaAnimation createFadeAnimation(View target) {
        AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0.2f);
        fadeAnimation.setDuration(500);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isDetached() || isRemoving()) {
                    return;
                }
                views.swipeLayout.removeView(target);
                // The drawable is cleared before recycle so the view no longer draws the recycled
                // bitmap.
                animView.setImageDrawable(null);
                AppLog.info("[BitmapRef] recycle daily animate bitmap: " + animBitmap);
                animBitmap.recycle();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return fadeAnimation;
    }

    /**
     * Translation is the end view's window position minus the start's, and scale is end size over
     * start size, pivoting on the top-left corner. Example: 200×200 at (100, 300) to 100×100 at
     * (400, 900) gives translate (300, 600) and scale 0.5. Both use the same accelerate curve,
     * last 450 ms and hold their end state.
     */
    private static AnimationSet createFlyAnimation(View startView, View endView) {
        int[] startLocation = new int[2];
        int[] endLocation = new int[2];

        startView.getLocationInWindow(startLocation);
        endView.getLocationInWindow(endLocation);

        endLocation[0] -= startLocation[0];
        endLocation[1] -= startLocation[1];

        float[] scale = new float[]{
                endView.getWidth() * 1f / startView.getWidth(),
                endView.getHeight() * 1f / startView.getHeight()
        };
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, scale[0], 1, scale[1],
                ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, endLocation[0], 0, endLocation[1]);
        translateAnimation.setInterpolator(new AccelerateInterpolator(1.5f));
        scaleAnimation.setInterpolator(new AccelerateInterpolator(1.5f));

        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnimation);
        set.setFillAfter(true);
        set.setDuration(450);
        return set;
    }

    /**
     * Snapshot drawn by the overlay view; created in addAnimationView and recycled when the fade
     * ends.
     */
    Bitmap animBitmap;

    /**
     * Copies the view into a round-cornered bitmap and places it in the swipe layout, with margins
     * set to the source's window coordinates so it starts over the original.
     */
    private ImageView addAnimationView(View view) {
        int pos[] = new int[2];
        view.getLocationInWindow(pos);

        ImageView imageView = new ImageView(App.getInstance());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int round = App.getInstance().getResources().getDimensionPixelSize(R.dimen.s20);
        animBitmap = ShareBitmapUtils.createRoundBitmap(view, round);
        imageView.setImageBitmap(animBitmap);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.setMargins(pos[0], pos[1], 0, 0);
        views.swipeLayout.addView(imageView, params);
        return imageView;
    }

    /**
     * The earlier runnable stays posted but returns early because it is marked cancelled; the new
     * one runs after 600 ms.
     */
    private void schedulePendingAnimation(DailyImageItem item) {
        if (animTask != null) {
            animTask.markCancelled();
        }
        animTask = new PendingAnimation(item);
        handler.postDelayed(animTask, 600);
    }

    @Override
    public void onImageClick(int index, DailyImageItem item, ImageView imageView, Object o) {
        openArtwork(index, item.image, imageView, o);
    }

    /**
     * Clicks less than 1000 ms after the last accepted one are ignored. The entity's source and
     * access fields are set before the base class opens it.
     */
    @Override
    protected void openArtwork(int index, ImgEntity entity, ImageView imageView, Object payload) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            return;
        }
        lastClickTime = now;
        PbnAnalyze.dailyScreenTracker.clickPic();
        entity.setFromType(4);
        entity.setAccess(0);
        ShowRateTracker.getInstance().record(entity.getId(), PbnAnalyze.PicShowRate.Type.CLICK_UNLOCK,
                PbnAnalyze.PicShowRate.From.DailyPic);
        super.openArtwork(index, entity, imageView, payload);

    }

    /**
     * Runs the steps after the fly animation; each delayed step checks cancelled and detached
     * first, so a newer claim or a detached fragment stops the chain.
     */
    private class PendingAnimation implements Runnable {
        DailyImageItem item;
        boolean cancelled;

        PendingAnimation(DailyImageItem item) {
            this.item = item;
        }

        void markCancelled() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled || isDetached()) {
                return;
            }
            boolean success = startFlyAnimation();
            // If the fly could not start, all pending tasks are cancelled, the title is taken out
            // of its claim state and its views are restored, then every row is rebound.
            if (!success) {
                DailyImageWrapper wrapper = adapter.getTitleItem();
                if (wrapper == null) {
                    return;
                }
                for (Cancellable task : pendingTasks) {
                    task.cancel();
                }
                pendingTasks.clear();
                wrapper.isLast = false;

                TitleViewHolder titleHolder = adapter.getTitleHolder();
                if (titleHolder != null) {
                    titleHolder.giftLargeView.setVisibility(View.VISIBLE);
                    titleHolder.hideImageView.setVisibility(View.INVISIBLE);
                    titleHolder.imageView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                return;
            }
            // The title holder stays locked from insertion of the claimed item until
            // finishAnimation, 500 ms later.
            adapter.getTitleHolder().animationLocked = true;

            // insertImageItem and replacePlaceholder return Runnables that are run right away, in
            // this order, before the day is marked claimed.
            adapter.insertImageItem(item).run();
            adapter.replacePlaceholder(item).run();
            DailyConfig.setClaimed(true);
            adapter.hideGiftImage();
            handler.postDelayed(() -> finishAnimation(), 500);
        }

        /**
         * Unlocks the title, keeps the gift animation for cancellation when one starts, and
         * schedules the daily reload 800 ms later.
         */
        private void finishAnimation() {
            if (cancelled || isDetached()) {
                return;
            }
            adapter.getTitleHolder().animationLocked = false;
            Cancellable task = adapter.startGiftAnimation();
            if (task != null) {
                pendingTasks.add(task);
            }
            handler.postDelayed(() -> reloadDaily(), 800);

        }

        private void reloadDaily() {
            if (cancelled || isDetached()) {
                return;
            }
            subscribeDaily();
        }
    }

    /**
     * Empty hook called when the page stops being primary or when an artwork is opened through
     * clearPending.
     */
    protected void onHidden() {
    }

    /**
     * Cancels the gallery loader and any earlier daily request, then loads the daily entry on an
     * IO thread and handles it on the main thread. On error it only pushes the current time to the
     * title.
     */
    private void subscribeDaily() {
        if (isDetached()) {
            return;
        }
        if (disposable != null) {
            disposable.dispose();
        }
        if (loader != null) {
            loader.cancelLoad();
        }
        DataRepository.getInstance().loadDaily()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DailyResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(DailyResponse response) {
                        handleDaily(response);
                    }

                    private void handleDaily(DailyResponse response) {
                        onDailyLoaded(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshClaim();

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Builds the title item with the same date formula as onImagesLoaded. If the day is claimed
     * and no title row exists, it inserts one at index 0 and scrolls up. Otherwise it only updates
     * an existing unselected title. With no image, the title is reset to its empty first state.
     */
    private void onDailyLoaded(DailyResponse response) {
        if (isDetached() || adapter == null) {
            return;
        }
        ImgEntity entity = null;
        if (response != null && response.isSuccess()) {
            entity = response.getData().getImage();
        }
        if (entity != null) {
            DailyImageWrapper wrapper = new DailyImageWrapper();
            wrapper.isSelected = false;
            wrapper.isLast = false;


            DailyImageItem item = new DailyImageItem();
            item.image = entity;
            long date = UserDateManager.getCreatedAt() + entity.getDay() * 24L * 3600 * 1000;
            item.isNew = entity.getDay() == UserDateManager.getTodayDays();
            item.timestamp = date;

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            item.number = calendar.get(Calendar.DATE);

            wrapper.item = item;
            if (DailyConfig.isClaimed() && adapter.getTitleItem() == null) {
                adapter.addTitleItem(wrapper);
                adapter.notifyItemInserted(0);
                views.recyclerView.smoothScrollToPosition(0);
            } else {
                DailyImageWrapper oldWrapper = adapter.getTitleItem();
                if (oldWrapper != null && !oldWrapper.isSelected) {
                    oldWrapper.isFirst = false;
                    oldWrapper.item = item;
                    oldWrapper.isLast = false;
                    adapter.notifyItemChanged(0);
                }
            }
        } else {
            DailyImageWrapper oldWrapper = adapter.getTitleItem();
            if (oldWrapper != null) {
                oldWrapper.item = null;
                oldWrapper.isSelected = false;
                oldWrapper.isLast = false;
                oldWrapper.isFirst = true;
                adapter.notifyItemChanged(0);
            }
        }
        // After 1500 ms the current time is pushed again so the title shows the right time after
        // rebinding.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                if (claimManager != null)
                    claimManager.notifyTime();
            }
        }, 1500);
    }

    /**
     * Ticks are dropped when there is no adapter or no title row.
     */
    private void updateItemProgress(int h, int m, int s) {
        if (adapter == null) {
            return;
        }
        DailyImageWrapper wrapper = adapter.getTitleItem();
        if (wrapper == null) {
            return;
        }
        adapter.updateTitleTime(h, m, s);
    }


    /**
     * Used by refreshTask and when the user becomes ready; it always replaces the list with page
     * 0.
     */
    private void refreshData() {
        if (isDetached()) {
            return;
        }
        showRetryView(false);
        showContent(true);
        requestPage(0, true, false);
    }

    /**
     * Detaches bound holders from 4 rows before the first visible to 4 after the last; for
     * example, rows 10–15 of 40 cover 6–19. It then empties and drops the adapter, so later loads
     * and ticks return early. Exceptions are ignored.
     */
    @Override
    protected void releaseResources() {
        if (adapter == null) {
            return;
        }
        if (layoutManager == null) {
            return;
        }
        try {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();

            if (first == -1 || last == -1) {
                return;
            }
            if (last > adapter.getItemCount()) {
                return;
            }
            int start = Math.max(0, first - 4);
            int size = adapter.getItemCount();
            int end = Math.min(size, last + 4);
            for (int i = start; i <= end; i++) {
                BaseDailyHolder vh = (BaseDailyHolder) views.recyclerView.findViewHolderForAdapterPosition(i);
                if (vh != null) {
                    vh.onDetach();
                }
            }
            adapter.getItems().clear();
            adapter = null;
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the title's time current when the daily request fails.
     */
    private void refreshClaim() {
        if (isDetached()) {
            return;
        }
        if (claimManager != null) {
            claimManager.notifyTime();
        }
    }

    /**
     * Empty hook called when a claim starts.
     */
    protected void onClaimStart() {

    }
}
