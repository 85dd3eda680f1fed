/*
 * Shows one category's images in a two-column grid and drives the paging, status views and
 * refreshes around it. Pages come from a GalleryLoader subclass whose callbacks pass results to
 * onDataLoaded and onLoadComplete. Those hand off to showResults and finishLoading on the main
 * thread, which switch between the spinner, the empty view, the retry view, the loading footer and
 * the grid. The first load starts only when the view exists, a category is set and the fragment is
 * visible. dataLoaded blocks repeat first loads until the view is destroyed. Broadcasts, the
 * settings bus, login state and image-change observers either reload at once while visible or set
 * needsRefresh, which onResume acts on.
 */
package com.minovex.business.library.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.debug.log.DebugLog;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.AnalyzeEvents;
import com.minovex.analyze.ListRequestAnalyze;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ScrollAnalytics;
import com.minovex.business.color.draw.InterstitialFlowManager;
import com.minovex.business.color.widget.CenteredImageSpan;
import com.minovex.business.current.CurrentImage;
import com.minovex.business.library.theme.manager.ThemeManager;
import com.minovex.business.main.BaseMainFragment;
import com.minovex.business.rateus.RateUsManager;
import com.minovex.business.setting.SettingChangeBus;
import com.minovex.business.setting.SettingPrefs;
import com.minovex.cloud.user.UserStateListener;
import com.minovex.common.base.BooleanCallback;
import com.minovex.common.base.StringStore;
import com.minovex.common.share.DeviceUtils;
import com.minovex.common.share.RecyclerFadeController;
import com.minovex.common.widget.ItemAnimatorFactory;
import com.minovex.common.widget.LoadingViewFactory;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.ProgressEntity;
import com.minovex.data.db.entities.UnlockRecordEntity;
import com.minovex.data.observer.ColorImgObservable;
import com.minovex.data.repository.CategoryID;
import com.minovex.data.repository.CategoryRepository;
import com.minovex.data.repository.DataRepository;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.StringUtils;
import com.minovex.log.AppLog;
import com.minovex.ui.widget.RubikTextView;
import com.paintitfunny.colorbynumber.R;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Receives its visibility through onChanged, the BooleanCallback method, rather than only through
 * lifecycle calls, so loading waits for the page to actually be shown.
 */
public class LibraryGalleryFragment extends BaseMainFragment implements BooleanCallback {

    private static final String TAG = "LibraryGalleryFragment";

    protected  RecyclerView recyclerView;

    protected  LibraryGalleryAdapter adapter;

    protected  HeaderAndFooterRecyclerViewAdapter wrapperAdapter;

    protected  GridLayoutManager gridLayoutManager;

    /**
     * Paging source built in onCreate. Its overridden callbacks are the only route by which loaded
     * pages reach this fragment.
     */
    protected  GalleryLoader pager;

    protected  CategoryEntity category;

    /**
     * True while the loading view is attached as a footer. It also makes the last grid position
     * span both columns and is what isHidingEnabled reports.
     */
    protected boolean footerShown;

    /**
     * Helper attached to the recycler in onViewCreated; resume, pause, destroy and data-refresh
     * events are forwarded to it.
     */
    private LibraryGalleryLoader loader;

    private LocalBroadcastManager broadcastManager;

    private BroadcastReceiver receiver;

    /**
     * Stays -1 when the arguments carry no index.
     */
    private int categoryIndex = -1;

    private View progressView;

    /**
     * When true, adapter position 0 spans both columns; the timer hint does the same.
     */
    protected boolean spanFirstItem;

    /**
     * Set in onCreate for the New category during the early days. It adds a header row and a
     * full-width first cell, and is cleared in onFinished once the day threshold is reached.
     */
    protected boolean showTimerHint;

    protected int fromType;

    /**
     * Taken when a first-page load starts and used for the request timing report in onDataLoaded.
     */
    private long loadStartTime;

    /**
     * True only when the category name equals "New", ignoring case.
     */
    private boolean isNewCategory = false;

    private ColorImgObservable colorImgObserver;

    private FrameLayout recyclerContainer;

    private View retryView;

    private View emptyView;

    private long lastClickTime;

    //是否有过数据插入
    private boolean hasInserted = false;

    /**
     * Counts retry button presses over the fragment's lifetime.
     */
    private int retryCount = 0;

    /**
     * Keeps the retry-click analytics event to one per fragment instance.
     */
    private boolean retryAnalyzed = false;

    private SettingChangeBus.OnChangeListener settingsListener;

    private boolean viewCreated;

    private boolean userVisible;

    /**
     * Set when a first load is started, not when it finishes, and cleared in onDestroyView so a
     * recreated view loads again.
     */
    private boolean dataLoaded;

    private View loadingView;

    private UserStateListener userListener;

    /**
     * Recorded at each first-page load and read by later page loads, which are skipped when the
     * network is gone unless the first load already ran offline.
     */
    private boolean wasOffline;

    /**
     * Highest fully visible or clicked position seen so far; -1 until the first scroll or click.
     */
    private int lastVisiblePosition = -1;

    /**
     * Number of extra leading cells before the images, handed to the item decoration.
     */
    private int extraItemCount;

    /**
     * Mirrors the hidden-images setting. When true, loadPage uses the filtered loadDataRx path.
     */
    private boolean settingsHidden;

    /**
     * Deferred reload flag, set when a change arrives while the page is not visible and consumed
     * in onResume.
     */
    private boolean needsRefresh;

    /**
     * Starts a load only on the first visible call after the view is created and while the
     * fragment is attached, shown and not being removed. The visibility flag is stored before the
     * checks, so onViewCreated can start the load later if the view did not exist yet.
     */
    @Override
    public void onChanged(boolean visible) {
        DebugLog.log(TAG, "onSetPrimary " + visible + " mCategory=" + category);
        userVisible = visible;
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }
        if (!viewCreated || category == null || !visible) {
            return;
        }
        if (dataLoaded) {
            return;
        }
        startLoading();
    }

    /**
     * Sets dataLoaded before requesting so that onChanged and onViewCreated do not start a second
     * first-page load. Then it shows the spinner, hides the empty view and footer, and asks for
     * page 0 with the cache flag on.
     */
    private void startLoading() {
        dataLoaded = true;
        loadStartTime = System.currentTimeMillis();
        setProgressVisible(true);
        setEmptyVisible(false);
        setLoadingFooter(false);
        loadPage(0, true, false);
    }

    /**
     * Reads the category from the arguments first and from saved state second. onSaveInstanceState
     * stores only the category, so the index read from saved state falls back to -1.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            category = arguments.getParcelable("data");
            categoryIndex = arguments.getInt("index", -1);
            fromType = arguments.getInt("from_type");
        }
        if (category == null && savedInstanceState != null) {
            category = savedInstanceState.getParcelable("data");
            categoryIndex = savedInstanceState.getInt("index", -1);
        }
        // Without a category the host activity is finished, and onViewCreated and onDestroyView
        // return early, so no views or listeners are set up.
        if (category == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // True for a category named "new" in any case, or one with split flag 2; the loader
        // receives this at construction.
        boolean isNewsOrJigsaw = "new".equalsIgnoreCase(category.getName())||category.getSplitFlag()==2;
        pager = new GalleryLoader(isNewsOrJigsaw) {

            @Override
            protected void onPageLoaded(List<ImgEntityAccessProxy> images, boolean cache, boolean success) {
                LibraryGalleryFragment.this.onDataLoaded(images, cache, success);
            }

            @Override
            protected void onLoadingChanged(boolean loading) {
                LibraryGalleryFragment.this.onLoadComplete(loading);
            }

            // Puts newly arrived images at the top of the list. If the item at index 5 has the
            // loader's filter id, it is removed first so that image does not appear twice. The
            // insert range size is read before images.clear() runs. For example, 3 images fill
            // positions 0 to 2, and the old items shift down by 3.
            @Override
            protected void onDataLoaded(List<ImgEntityAccessProxy> images) {
                int positionStart = images.size();
                if (adapter.getItems().size() > 5) {
                    GalleryItem itemAt = adapter.getItems().get(5);
                    if (itemAt != null && itemAt.entity != null && !TextUtils.isEmpty(itemAt.entity.getId())
                        && itemAt.entity.getId().equals(pager.getFilterId())
                    ) {
                        adapter.getItems().remove(5);
                        adapter.notifyItemRemoved(5);
                    }
                }
                adapter.getItems().addAll(0, GalleryLoader.toGalleryItems(images));
                adapter.notifyItemRangeInserted(0, positionStart);
                images.clear();
            }
        };

        if (category != null) {
            boolean enableCache = "cn".equals("gp") ? "off".equals(ABTestManager.getInstance().getString("pic_sort", null)) : true;
            boolean isNewFragment = this.getClass().equals(LibraryGalleryFragment.class);
            if (category!=null && "New".equalsIgnoreCase(category.getName())) {
                isNewCategory = true;
            }
            boolean isJigsawFragment = category != null &&
                    ("Jigsaw".equalsIgnoreCase(category.getName()) || isNewCategory) ;
            int days = UserDateManager.daysSinceFirstCreate();
            // Caching is used only by this exact class and not by subclasses, never for the Jigsaw
            // or New categories, and not on the first day (days == 0).
            pager.setUseCache(enableCache && isNewFragment&& !isJigsawFragment&& days!=0);
            // The countdown header is shown only for New, when the manager is enabled, and before
            // DAY_EIGHT days have passed. extraItemCount grows by one to make room for the header
            // cell.
            if (isNewCategory && ColorImgsControllManager.INSTANCE.enable() && days < ColorImgsControllManager.DAY_EIGHT) {
                showTimerHint = true;
                extraItemCount++;
            }
        }
        loader = new LibraryGalleryLoader(categoryIndex, category, handler);

        FragmentActivity act = getActivity();
        if (act != null) {
            broadcastManager = LocalBroadcastManager.getInstance(act);
            IntentFilter filter = new IntentFilter();
            filter.addAction("renewStepOkey");
            filter.addAction("no_ad_state_change");
            // "renewStepOkey" redraws only the first row whose image id matches the extra.
            // "no_ad_state_change" reloads at once if visible, or defers the reload to onResume.
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    if ("renewStepOkey".equals(intent.getAction())) {
                        // The receiver is registered in onCreate, before any view or adapter
                        // exists, so a broadcast can arrive while adapter is still null.
                        if (adapter == null) {
                            return;
                        }
                        String id = intent.getStringExtra("key_imgid");
                        if (TextUtils.isEmpty(id)) {
                            return;
                        }
                        List<GalleryItem> items = adapter.getItems();
                        for (int i = 0; i < items.size(); i++) {
                            GalleryItem item = items.get(i);
                            if (TextUtils.equals(item.entity.getId(), id)) {
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    } else if ("no_ad_state_change".equals(intent.getAction())) {
                        if (userVisible) {
                            startLoading();
                        } else {
                            needsRefresh = true;
                        }
                    }
                }
            };
            // Unregistered in onDestroy rather than onDestroyView, so the receiver stays live
            // across view recreation.
            broadcastManager.registerReceiver(receiver, filter);
        }

        InterstitialFlowManager.getInstance().setContextData(this);
    }

    /**
     * Scrolls the grid back to the top if the view exists.
     */
    @Override
    public void setupViews() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public boolean isHidingEnabled() {
        return footerShown;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_library_gallery, container, false);
    }

    /**
     * dataLoaded is only true after onViewCreated has built the adapter, so adapter is non-null
     * when needsRefresh is consumed. The list is cleared before startLoading so the fresh first
     * page replaces it. If no first load has happened yet, the flag stays set and the normal first
     * load fetches current data anyway.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resumeHolders();
        }

        if (dataLoaded && needsRefresh) {
            needsRefresh = false;
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
            startLoading();
        }

        if (dataLoaded && loader != null) {
            loader.onResume();
        }
        // A pending artwork id is removed from StringStore before it is opened, so it opens only
        // once. The rate-us prompt is tried only when no such id was waiting.
        if (isCurrentTab()) {
            String id = StringStore.get("showPrepareDialog");
            if (!TextUtils.isEmpty(id)) {
                StringStore.remove("showPrepareDialog");
                openArtworkById(id);
            } else {
                RateUsManager.tryShow("library_page", handler, this);
            }
        }
        InterstitialFlowManager.getInstance().onResume();
        refreshTheme();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pauseHolders();
        }
        if (loader != null) {
            loader.onPause();
        }
        InterstitialFlowManager.getInstance().onPause();
    }

    /**
     * Views must be bound before viewCreated is set, because startLoading touches progressView and
     * the footer helpers. The load starts here when visibility arrived before the view existed.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (category == null) {
            return;
        }
        bindViews(view);
        viewCreated = true;
        if (!dataLoaded && userVisible) {
            startLoading();
        }
        colorImgObserver = new ColorImgObservable(getActivity()) {

            @Override
            protected void onColorImageChanged(String id, int artifactState, String theme) {
                AppLog.log("ColorImgObservable onColorImageChanged start LibraryGalleryFragment");
                List<GalleryItem> items = adapter.getItems();
                // With hidden images filtered, artifact state 2 removes the item from the list
                // instead of updating it. The empty view appears when the last item goes. The
                // index is counted by hand because removal goes through the iterator.
                if (settingsHidden) {
                    int index = 0;
                    for (Iterator<GalleryItem> iterator = items.iterator(); iterator.hasNext(); ) {
                        GalleryItem item = iterator.next();
                        if (item.entity.getId().equals(id)) {
                            if (artifactState == 2) {
                                iterator.remove();
                                adapter.notifyItemRemoved(index);
                                if (adapter.getItemCount() == 0) {
                                    setEmptyVisible(true);
                                }
                                return;
                            }
                            updateArtifactState(item.entity, artifactState);
                            item.entity.setQuotes(theme);
                            adapter.notifyItemChanged(index);
                            return;
                        }
                        index++;
                    }
                } else {
                    for (int i = 0; i < items.size(); i++) {
                        GalleryItem item = items.get(i);
                        if (item.entity.getId().equals(id)) {
                            String currentId = CurrentImage.getInstance().getCurrentId(false);
                            // The enter animation plays only for the current image while this page
                            // and its parent are visible. If not yet resumed, it is stored in
                            // pendingAction to run later; otherwise any stored action is dropped.
                            if (id.equals(currentId) && userVisible
                                    && getParentFragment() != null
                                    && getParentFragment().getUserVisibleHint()) {
                                if (isResumed()) {
                                    startColorAnimation();
                                    pendingAction = null;
                                } else {
                                    pendingAction = () -> {
                                        startColorAnimation();
                                    };
                                }
                            }
                            updateArtifactState(item.entity, artifactState);
                            item.entity.setQuotes(theme);
                            adapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }

            @Override
            protected void onMyWorkUpdate(String id, MyWorkEntity work) {
                onMyWorkThemeUpdate(id, null, work);
            }

            // Copies the work's progress into the matching item and may switch the theme, then
            // redraws that single row. An id that is not in the list is ignored.
            @Override
            protected void onMyWorkThemeUpdate(String id, String theme, MyWorkEntity work) {
                super.onMyWorkThemeUpdate(id, theme, work);
                List<GalleryItem> items = adapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    GalleryItem item = items.get(i);
                    if (item.entity.getId().equals(id)) {
                        item.entity.setProgress(work.getProgress());
                        applyThemeFromWork(item, theme, work);
                        adapter.notifyItemChanged(i);
                        return;
                    }
                }

            }

        };

        colorImgObserver.register();

        // Reacts only when the hidden setting actually changes value, then reloads at once if
        // visible or defers the reload. The new value is also re-read from SettingPrefs in
        // loadPage on cache loads.
        settingsListener = (key, value) -> {
            if (key.equals("settings_hidden")) {
                boolean hidden = (boolean) value;
                if (hidden != settingsHidden) {
                    settingsHidden = hidden;
                    if (userVisible) {
                        startLoading();
                    } else {
                        needsRefresh = true;
                    }
                }
            }
        };

        SettingChangeBus.getInstance().register("settings_hidden", settingsListener);
        // Login and logout only mark a deferred refresh. A finished data sync clears the list and
        // reloads at once, whether or not the page is visible.
        userListener = new UserStateListener(getActivity()) {
            @Override
            protected void onUserLogin() {
                needsRefresh = true;
            }

            @Override
            protected void onUserLogout(String userId) {
                needsRefresh = true;
            }

            @Override
            protected void onDataSynced() {
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
                startLoading();
            }
        };
        userListener.register();

        // The hint row becomes a header of the wrapper adapter, which shifts every image by one
        // wrapper position. timerObserver itself is added later, in onDataLoaded, when a cache
        // result arrives.
        if (showTimerHint) {
            hintView = new RubikTextView(getContext());
            hintView.setTextColor(Color.parseColor("#FA5388"));
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s13));
            wrapperAdapter.addHeaderView(hintView);
            ColorImgsControllManager.INSTANCE.startTimer();
        }
        loader.attach(recyclerView, this, wrapperAdapter);

    }

    /**
     * Only works with status 2 change the theme. The explicit theme wins over the entity's theme
     * id, and when both are empty nothing changes.
     */
    protected  void applyThemeFromWork(GalleryItem item, String theme, MyWorkEntity work) {
        if (work.getStatus() == 2) {
            String themeId = TextUtils.isEmpty(theme) ? item.entity.getThemeId() : theme;
            if (!TextUtils.isEmpty(themeId)) {
                ThemeManager.getInstance().setTheme(themeId);
            }
        }
    }

    protected void refreshTheme() {
        ThemeManager.getInstance().applyTheme(this, getActivity(), null);
    }

    /**
     * State 3 resets the artifact: the url is cleared, the state is set to 0 and progress to -1.
     * State 2 is stored as is, and any other value leaves the entity untouched.
     */
    private static void updateArtifactState(ImgEntity item, int artifactState) {
        if (artifactState == 3) {
            item.setArtifactUrl(null);
            item.setArtifactState(0);
            item.setProgress(-1);
        } else if (artifactState == 2) {
            item.setArtifactState(2);
        }
    }

    /**
     * Flags are reset before the null-category return so a recreated view starts clean. Listeners
     * are unregistered only when a category exists, because only then were they created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        dataLoaded = false;
        if (category == null) {
            return;
        }
        SettingChangeBus.getInstance().unregister("settings_hidden", settingsListener);
        colorImgObserver.unregister();
        userListener.unregister();

        if (pager != null) {
            pager.cancelLoad();
        }

        if (loader != null) {
            loader.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", category);
    }

    /**
     * Removing all handler callbacks also cancels the delayed reload posted by the timer's
     * onFinished.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pager != null) {
            pager.cancelLoad();
            pager.unregisterObserver();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ColorImgsControllManager.INSTANCE.removeObserver(timerObserver);
        InterstitialFlowManager.getInstance().onDestroy();

        // The receiver is unregistered also when the fragment was detached before being destroyed.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    /**
     * Releases adapter resources only after bindViews has built both the adapter and the layout
     * manager.
     */
    @Override
    protected void releaseResources() {
        if (adapter == null){
            return;
        }
        if (gridLayoutManager == null) {
            return;
        }
        adapter.releaseAll();
    }

    /**
     * Keeps the maximum only. For example, reporting 7 and then 4 leaves 7.
     */
    private void updateLastVisible(int position) {
        if (position > lastVisiblePosition) {
            lastVisiblePosition = position;
        }
    }

    /**
     * gridLayoutManager must exist before createAdapter, which installs its span lookup, and the
     * wrapper is built around the adapter that createAdapter assigns.
     */
    private void bindViews(View view) {
        progressView = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerContainer = view.findViewById(R.id.recyclerContainer);
        loadingView = LoadingViewFactory.create(getActivity());
        gridLayoutManager = new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return super.canScrollVertically();
            }
        };
        createAdapter();
        wrapperAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(ItemAnimatorFactory.create());
        // Item spacing is skipped when fromType is 2 or 4.
        if (fromType!=2 && fromType!=4) {
            recyclerView.addItemDecoration(new GalleryItemDecoration(showTimerHint, extraItemCount));
        }
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastCompletelyVisible = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                DebugLog.log(TAG, "mLastVisible " + lastCompletelyVisible);
                updateLastVisible(lastCompletelyVisible);
                if (pager.isLoading()) {
                    return;
                }
                if (pager.isLoadedAll()) {
                    return;
                }
                // Prefetches when the last fully visible position is within 10 of the layout's
                // item count, which includes headers and footer. For example, with 40 positions a
                // last visible position of 30 triggers it. Requiring a position above 0 skips the
                // -1 reported while nothing is fully visible.
                if (lastCompletelyVisible + 10 >= gridLayoutManager.getItemCount()
                        && lastCompletelyVisible > 0) {
                    // Posted so the footer insertion happens outside the scroll callback, where
                    // RecyclerView disallows adapter changes. loadNextPage checks the loader state
                    // again when it runs.
                    handler.post(()-> loadNextPage());
                }
            }
        });
        // Fading is tied to the activity's entranceRoot view, so this needs the fragment to be
        // attached to its activity.
        RecyclerFadeController controller = new RecyclerFadeController(getActivity().findViewById(R.id.entranceRoot));
        controller.attachToRecyclerView(recyclerView);
    }

    protected void createAdapter() {
        // Clicks are tagged with from-type 9 in the Jigsaw category and 3 in every other category,
        // before going to onItemClick.
        adapter = new LibraryGalleryAdapter(getContext(), category.getId(), fromType) {

            @Override
            protected void reportClick(int position, ImgEntityAccessProxy item, ImageView poster, Object payload) {
                super.reportClick(position, item, poster, payload);
                if (CategoryID.Jigsaw().equals(LibraryGalleryFragment.this.category.getId())) {
                    item.setFromType(9);
                } else {
                    item.setFromType(3);
                }
                LibraryGalleryFragment.this.onItemClick(position, item, poster, payload);
            }

            @Override
            protected int getItemLayoutRes() {
                return super.getItemLayoutRes();
            }
        };

        // Positions here are wrapper positions. The last one spans both columns while the footer
        // is shown, and position 0 spans both when spanFirstItem or the timer hint is on.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                if (footerShown && position + 1 == wrapperAdapter.getItemCount()) {
                    return 2;
                }
                if (spanFirstItem || showTimerHint) {
                    if (position == 0) return 2;
                }
                return 1;
            }
        });
    }

    /**
     * Returns 0 until the view is ready and something has been seen. When fromType is 2, it
     * returns lastVisiblePosition as is, which can still be -1.
     */
    protected int getVisibleIndex() {
        if ((!viewCreated || category == null || lastVisiblePosition < 0) && fromType!=2) {
            return 0;
        }
        return lastVisiblePosition;
    }

    /**
     * Saves a progress record of type 2 for the News category and type 3 otherwise. subscribe() is
     * what starts the save, and the category click analytics go out with the same position.
     */
    @Override
    protected void clearPending(ImgEntity ent) {
        int pos = getVisibleIndex();
        ScrollAnalytics.onClickPosition(pos);
        if (category != null) {
            ProgressEntity progress = new ProgressEntity();
            progress.setTime(System.currentTimeMillis());
            progress.setImgId(ent.getId());
            if (category.getId().equals(CategoryID.News())) {
                progress.setType(2);
                progress.setCategoryId(category.getId());
            } else {
                progress.setType(3);
                progress.setCategoryId(category.getId());
            }
            DataRepository.getInstance().saveProgress(progress).subscribe();

            AnalyzeEvents.onPicClick(ent.getId(), AnalyzeEvents.EventType.fromName(category.getEventName()), pos);
            AnalyzeEvents.onCategoryClick(category.getEventName());
        }
    }

    /**
     * Ignores taps that come less than 1000 ms after the last accepted tap. Only accepted taps
     * move lastClickTime, so taps at 0, 600 and 1100 ms open twice: at 0 and at 1100.
     */
    protected void onItemClick(int position, ImgEntityAccessProxy item, ImageView poster, Object payload) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return;
        }
        updateLastVisible(position);
        lastClickTime = time;
        super.openArtworkWithCallback(position, item, poster, payload, (unlock) -> recordUnlock(item, position, unlock));
    }

    /**
     * When opening the artwork needed an unlock, an unlock record with the current time is
     * attached to the item and its row is redrawn.
     */
    private void recordUnlock(ImgEntityAccessProxy item, int position, boolean needUnlock) {
        if (needUnlock) {
            UnlockRecordEntity unlockRecord = new UnlockRecordEntity();
            unlockRecord.setImgId(item.getId());
            unlockRecord.setUnlockTime(System.currentTimeMillis());
            item.setUnlockRecordEntity(unlockRecord);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Shows the footer before requesting the next page without cache. Both checks are repeated
     * because this runs later, from a handler post.
     */
    private void loadNextPage() {
        if (pager.isLoadedAll() || pager.isLoading()) {
            return;
        }
        setLoadingFooter(true);
        loadPage(pager.getPage() + 1, false, false);
    }

    /**
     * Null or empty results become a null list for showResults. The timer observer is removed
     * before it is added, so repeated cache loads leave only one registration.
     */
    protected void onDataLoaded(List<ImgEntityAccessProxy> images, boolean cache, boolean success) {
        List<GalleryItem> items = null;
        if (images != null && !images.isEmpty()) {
            items = GalleryLoader.toGalleryItems(images);
        }

        if (isNewCategory && cache) {
            ColorImgsControllManager.INSTANCE.removeObserver(timerObserver);
            ColorImgsControllManager.INSTANCE.addObserver(timerObserver);
        }

        // Results are applied directly on the main thread. From other threads they are posted
        // through handler, because the adapter and views may only be touched on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showResults(items, cache, success);
        } else {
            List itemsToDeliver = items;
            handler.post(() -> deliverResults(itemsToDeliver, cache, success));
        }

        if (isNewCategory && CategoryRepository.lastLoadTime > 0) {
            PbnAnalyze.PerfTimings.reportPicListFirstRequest(System.currentTimeMillis() - CategoryRepository.lastLoadTime);
        }
        PbnAnalyze.PerfTimings.reportPicListRequest(System.currentTimeMillis() - loadStartTime);
    }

    private void deliverResults(List items, boolean cache, boolean success) {
        showResults(items, cache, success);
    }

    /**
     * An empty result from a cache or first-page load clears the grid: a successful load then
     * offers retry, and a failed load shows the empty view. An empty later page only hides the
     * indicators and the footer. A non-empty later page is appended; a non-empty first page
     * replaces the list.
     */
    private void showResults(List<GalleryItem> items, boolean cache, boolean success) {
        if (isDetached()) {
            return;
        }
        if (adapter == null){
            return;
        }
        // Empty results reset hasInserted, so finishLoading can show the retry view after this
        // cycle.
        if (items == null || items.size() == 0) {
            hasInserted = false;
            if (cache) {
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
                if (success) {
                    setEmptyVisible(false);
                    setProgressVisible(false);
                    setRetryVisible(true);
                } else {
                    setEmptyVisible(true);
                    setProgressVisible(false);
                    setRetryVisible(false);
                }
            } else {
                setProgressVisible(false);
                setEmptyVisible(false);
                setRetryVisible(false);
                setLoadingFooter(false);
            }
        } else {
            setEmptyVisible(false);
            setProgressVisible(false);
            setRetryVisible(false);
            if (!cache) {
                setLoadingFooter(false);
                DebugLog.log(TAG, "insert "+ items.size());
                // Appends after the adapter's own items. The item animator is removed for this
                // insert and restored on the next frame through post, so the new page appears
                // without animation.
                int posStart = adapter.getItemCount();
                int itemCount = items.size();
                adapter.getItems().addAll(items);
                RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                recyclerView.setItemAnimator(null);
                adapter.notifyItemRangeInserted(posStart, itemCount);
                recyclerView.post(()->restoreItemAnimator(itemAnimator));
                hasInserted = true;
            } else {
                adapter.getItems().clear();
                adapter.getItems().addAll(items);
                adapter.notifyDataSetChanged();
                if (loader != null) {
                    loader.onDataRefreshed();
                }
                hasInserted = true;
            }
        }
    }

    private void restoreItemAnimator(RecyclerView.ItemAnimator itemAnimator) {
        recyclerView.setItemAnimator(itemAnimator);
    }

    /**
     * Does nothing when the state is unchanged. The parent check stops loadingView from being
     * added as a footer twice.
     */
    protected void setLoadingFooter(boolean shown) {
        if (getActivity() == null) {
            return;
        }
        // 没有变化，直接返回
        if (shown == footerShown) {
            return;
        }
        footerShown = shown;
        if (shown) {
            // 如果已经有过了，直接返回，防止重复
            if (loadingView.getParent() != null) {
                return;
            }
            wrapperAdapter.addFooterView(loadingView);
        } else {
            wrapperAdapter.removeFooterView(loadingView);
        }
    }

    /**
     * Reports the timing value -1 and posts finishLoading to the main thread with the loader's
     * flag.
     */
    protected void onLoadComplete(boolean success) {
        if (isNewCategory && CategoryRepository.lastLoadTime > 0) {
            long cost = -1;
            PbnAnalyze.PerfTimings.reportPicListFirstRequest(cost);
        }
        PbnAnalyze.PerfTimings.reportPicListRequest(-1);
        handler.post(()-> finishLoading(success));
    }

    /**
     * Clears every loading indicator. On success, if nothing was inserted since the last completed
     * cycle, it offers retry, then resets hasInserted for the next cycle.
     */
    private void finishLoading(boolean success) {
        if (isDetached()) {
            return;
        }
        setEmptyVisible(false);
        setProgressVisible(false);
        setLoadingFooter(false);
        if (success && !hasInserted) {
            setRetryVisible(true);
        }
        if (success) {
            hasInserted = false;
        }
    }

    /**
     * progressView comes from bindViews, so this must only run after the view is bound.
     */
    private void setProgressVisible(boolean show) {
        if (show) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * The empty view is inflated once and reused, and is added only when it has no parent. Its top
     * margin uses the s220 dimension on tablets and s90 elsewhere.
     */
    private void setEmptyVisible(boolean show) {
        if (isDetached() || getActivity() == null) {
            return;
        }
        if (show) {
            if (emptyView == null) {
                emptyView = LayoutInflater.from(getContext())
                        .inflate(R.layout.view_gallery_empty, recyclerContainer, false);
            }
            if (emptyView.getParent() == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = getResources().getDimensionPixelSize(
                        DeviceUtils.isTablet(getActivity()) ? R.dimen.s220 : R.dimen.s90);
                recyclerContainer.addView(emptyView, params);
            }
        } else {
            if (emptyView != null && emptyView.getParent() != null) {
                recyclerContainer.removeView(emptyView);
            }
        }
    }

    /**
     * The retry view is created lazily like the empty view. Its typeface and click listener are
     * set again each time it is re-added to the container.
     */
    private void setRetryVisible(boolean show) {
        if (isDetached() || getActivity() == null) {
            return;
        }
        if (show) {
            if (retryView == null) {
                retryView = LayoutInflater.from(getContext()).inflate(R.layout.view_try_again, recyclerContainer, false);
            }
            if (retryView.getParent() == null) {
                applyAppTypeface( retryView.findViewById(R.id.tv_retry_tips));
                retryView.findViewById(R.id.btn_try_again).setOnClickListener((v)->onRetryClick(v));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = getResources().getDimensionPixelSize(
                        DeviceUtils.isTablet(getActivity()) ? R.dimen.s220 : R.dimen.s90);
                recyclerContainer.addView(retryView, params);
            }
        } else {
            if (retryView != null && retryView.getParent() != null) {
                recyclerContainer.removeView(retryView);
            }
        }
    }

    private void onRetryClick(View view) {
        retryLoad();
    }

    /**
     * The retry event is tracked only on the first press, since retryAnalyzed is set then. The
     * page is reloaded from scratch with the cache and retry flags on.
     */
    private void retryLoad() {
        retryCount++;
        if (!retryAnalyzed && retryCount >= 1) {
            retryAnalyzed = true;
            ListRequestAnalyze.trackRetryClick();
        }
        setEmptyVisible(false);
        setRetryVisible(false);
        setProgressVisible(true);
        loadPage(0, true, true);
    }

    /**
     * A cache load re-reads the hidden setting and records whether the device is offline. A later
     * page is dropped when the network is gone, unless that first load already ran offline.
     */
    protected void loadPage(int pageNo, boolean cache, boolean retry) {

        if (category == null) {
            return;
        }

        if (cache) {
            settingsHidden = SettingPrefs.getHidden() == 1;
        }

        boolean networkAvailable = NetworkUtils.isNetworkAvailable(getContext());
        if (cache) {
            wasOffline = !networkAvailable;
        } else {
            if (!wasOffline && !networkAvailable) {
                return;
            }
        }
        boolean retryWhenOnline = false;
        // Retry tracking is enabled only for retry loads that ListRequestAnalyze agrees to track.
        if (retry && ListRequestAnalyze.shouldTrackRetry()) {
            retryWhenOnline = true;
            ListRequestAnalyze.retryTracking = true;
        }
        // loadDataRx receives HiddenImgFilter only while hidden images are being filtered.
        if (!settingsHidden) {
            pager.loadData( isNewCategory, category, pageNo, cache, wasOffline, retryWhenOnline);
        } else {
            pager.loadDataRx(isNewCategory, category, pageNo, cache, wasOffline, retryWhenOnline,
                HiddenImgFilter.INSTANCE);
        }
    }

    /**
     * Looks for the current image only among visible rows and plays its enter animation. The loop
     * counts in wrapper positions and reads the adapter list at i minus the header count. Nothing
     * happens when the view holder is not found.
     */
    private void startColorAnimation() {
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }
        if (gridLayoutManager == null) {
            return;
        }
        int first = gridLayoutManager.findFirstVisibleItemPosition();
        int last = gridLayoutManager.findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
            return;
        }
        if (last > adapter.getItemCount()) {
            return;
        }
        String id = CurrentImage.getInstance().getCurrentId(true);
        if (StringUtils.isEmpty(id)) {
            return;
        }
        LibraryGalleryHolder holder = null;
        int headerCount = wrapperAdapter.getHeaderViewsCount();
        for (int i = first + headerCount; i <= last ; i++) {
            if (i >= adapter.getItemCount()){
                break;
            }
            ImgEntityAccessProxy item = adapter.getItems().get(i - headerCount).entity;
            if (id.equals(item.getId())) {
                DebugLog.log(TAG, "startColorMatrixAnimation id:" + id);
                holder = (LibraryGalleryHolder) recyclerView.findViewHolderForAdapterPosition(i);
                break;
            }
        }
        if (holder == null) {
            return;
        }
        playEnterAnimation(holder.imageView, holder.rootLayout);
    }

    private RubikTextView hintView;
    /**
     * Updates the countdown header on each tick and reloads when the timer ends. Only the New
     * category reacts to these events.
     */
    private ColorImgsControllManager.TimerObserver timerObserver = new ColorImgsControllManager.TimerObserver() {
        @Override
        public void onTick(String time) {
            if (isNewCategory && hintView!=null) {
                String timeStr = getResources().getString(R.string.twice_update_hint) + " @ %s";
                // The time fills the %s slot. The first "@" in the finished text is then replaced
                // by the timer icon span, sized at s13 square.
                String str = String.format(Locale.US, timeStr, time);
                SpannableStringBuilder builder = new SpannableStringBuilder(str);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_timer);
                drawable.setBounds(0,0,(int) getResources().getDimension(R.dimen.s13),(int) getResources().getDimension(R.dimen.s13));
                CenteredImageSpan span = new CenteredImageSpan(drawable);
                int index = builder.toString().indexOf("@");
                if (index != -1) {
                    builder.setSpan(span,index,index+1,1);
                }
                hintView.setText(builder);
            }
        }

        @Override
        public void onWarning() {

        }

        // After 1300 ms it reloads page 0 from the cache. The hint header is dropped only once
        // DAY_EIGHT days have passed since the first creation date.
        @Override
        public void onFinished() {
            if (!isNewCategory) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPage(0, true, false);
                    if (UserDateManager.daysSinceFirstCreate() >= ColorImgsControllManager.DAY_EIGHT && hintView!=null) {
                        showTimerHint = false;
                        extraItemCount--;
                        wrapperAdapter.removeHeaderView(hintView);
                    }
                }
            }, 1300);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards request 10001 with any result, and request 10003 only when the result code is
        // 16 or 17.
        if (requestCode == 10001
                || (requestCode == 10003 &&
                (resultCode == 17 ||
                        resultCode == 16))) {
            InterstitialFlowManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
