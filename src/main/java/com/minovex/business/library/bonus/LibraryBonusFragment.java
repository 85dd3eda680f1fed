/*
 * Shows bonus images in a two-column grid that LibraryLoader fills 20 at a time, with a full-width
 * item at position 0 and a full-width loading footer while a later page loads. The first page is
 * requested once the view exists and onChanged has marked the fragment primary. Scrolling to the
 * final position posts loadMore. Each item callback then checks for a pending "bonus" deeplink,
 * which leads to a claim or claimed dialog queued through DialogTaskPool, and claimed images are
 * inserted after the first item. Observers for image state, progress, the "settings_hidden"
 * setting and user state live from onViewCreated to onDestroyView, and several of them set
 * needRefresh so that onResume reloads from page 0.
 */
package com.minovex.business.library.bonus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.debug.log.Logger;
import com.minovex.analyze.AnalyzeEvents;
import com.minovex.analyze.BonusClaimAnalyze;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ScrollAnalytics;
import com.minovex.business.library.loader.LibraryLoader;
import com.minovex.business.library.gallery.GalleryFilter;
import com.minovex.business.main.BaseMainFragment;
import com.minovex.business.setting.SettingChangeBus;
import com.minovex.business.setting.SettingPrefs;
import com.minovex.cloud.user.UserStateListener;
import com.minovex.common.base.BooleanCallback;
import com.minovex.common.share.GooglePlayUtils;
import com.minovex.common.share.RecyclerFadeController;
import com.minovex.common.share.UrlUtils;
import com.minovex.common.widget.LoadingViewFactory;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.ProgressEntity;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.data.observer.ColorImgObservable;
import com.minovex.data.repository.DataRepository;
import com.minovex.log.AppLog;
import com.minovex.restful.bean.ApiBeanResponse;
import com.minovex.ui.dialog.BonusClaimDialog;
import com.minovex.ui.dialog.BonusClaimedDialog;
import com.minovex.ui.dialog.DialogTaskPool;
import com.paintitfunny.colorbynumber.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LibraryBonusFragment extends BaseMainFragment
        implements LibraryLoader.ItemsListener, LibraryLoader.LoadCallback,
        BooleanCallback {

    private FrameLayout rootLayout;
    /**
     * True from onViewCreated until onDestroyView; onChanged and getLoadedCount do nothing
     * view-related while it is false.
     */
    private boolean viewCreated;
    private String title = "Bonus";
    /**
     * Time of the last accepted tap, which openArtwork uses to ignore taps less than 1000 ms
     * later.
     */
    private long lastClickTime;
    /**
     * Highest position reported by scrolling or tapping; it only grows, and -1 means none yet.
     */
    private int lastVisiblePosition = -1;
    /**
     * Mirrors whether footerView is attached, so the span lookup can give the last position the
     * full width.
     */
    private boolean loadingMore;
    private boolean isPrimary;
    private View footerView;
    private View progressBar;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Set when the first page is requested, not when it arrives, so later primary changes rebind
     * instead of reloading.
     */
    private boolean dataLoaded;
    private LibraryAdapter listAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Wraps listAdapter and carries footerView; this wrapper, not listAdapter, is the one set on
     * the RecyclerView.
     */
    private com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter adapter;
    private LibraryLoader presenter;
    private BonusClaimedDialog claimedDialog;
    private BonusClaimDialog claimDialog;
    /**
     * Holds the deeplink existence check so onDestroyView can dispose it.
     */
    private Disposable requestDisposable;
    /**
     * Cached button inside the empty view, so its click listener is set again only when
     * findViewById returns a different view.
     */
    private View getNowView;
    private ColorImgObservable colorImageObservable;
    /**
     * Read from SettingPrefs on every first-page load and changed by onSettingChanged; when true,
     * loads pass GalleryFilter.HIDDEN.
     */
    private boolean hiddenSetting;
    private SettingChangeBus.OnChangeListener settingListener;
    private UserStateListener userObservable;
    /**
     * Set by sign-in, user change, or a setting change while not primary; consumed by onResume.
     */
    private boolean needRefresh;

    @Override
    public void onChanged(boolean value) {
        Logger.debug("LibraryBonusFragment","onSetPrimary " + value);
        isPrimary = value;
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }
        if (viewCreated && isPrimary) {
            if (!dataLoaded) {
                loadFirstPage();
            } else {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks dataLoaded first, shows the spinner, hides the empty view and the footer, then
     * requests page 0 as a first page.
     */
    private void loadFirstPage() {
        dataLoaded = true;
        setEmptyVisible(false);
        setLoadingVisible(true);
        setLoadingFooter(false);
        loadPage(0, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LibraryLoader(handler);
        presenter.setItemsListener(this);
        presenter.setLoadCallback(this);
        title = getResources().getString(R.string.pbn_title_cate_bonus);
        footerView = LoadingViewFactory.create(getContext());
    }

    @Override
    public void setupViews() {
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs dataLoaded, so a fragment that never loaded waits for onChanged instead. Clearing
        // the items before the reload keeps stale rows off screen.
        if (dataLoaded && needRefresh) {
            needRefresh = false;
            listAdapter.getItems().clear();
            listAdapter.notifyDataSetChanged();
            loadFirstPage();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_library_bonus, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before viewCreated is set, because loadFirstPage touches progressBar,
        // emptyView and the adapters.
        initViews(view);
        viewCreated = true;
        if (!dataLoaded && isPrimary) {
            loadFirstPage();
        }
        colorImageObservable = new ColorImgObservable(getActivity()){
            @Override
            protected void onColorImageChanged(String imgId, int state, String quotes) {
                AppLog.debug("ColorImgObservable onColorImageChanged start "+"LibraryBonusFragment");
                // In hidden mode, state 2 removes the matching entry rather than updating it. i
                // advances together with the iterator, so it is the removed index: with the first
                // item at 0 and a match at 3, i is 3.
                if (hiddenSetting) {
                    int i = 0;
                    for (Iterator<LibraryItem> iterator = listAdapter.getItems().iterator(); iterator.hasNext(); i++) {
                        LibraryItem next =iterator.next();
                        if (next.getType() == 1 && next.imgEntity.getId().equals(imgId)) {
                            if (state == 2) {
                                iterator.remove();
                                listAdapter.notifyItemRemoved(i);
                                // A count of 1 means only the first item is left, so the list is
                                // emptied and the empty view is shown.
                                if (listAdapter.getItemCount() == 1) {
                                    listAdapter.getItems().clear();
                                    listAdapter.notifyDataSetChanged();
                                    setEmptyVisible(true);
                                }
                                return;
                            }
                            updateEntityState(next.imgEntity, state);
                            next.imgEntity.setQuotes(quotes);
                            listAdapter.notifyItemChanged(i);
                            return;
                        }
                    }
                } else {
                    // Outside hidden mode every state updates the first matching type-1 entry in
                    // place, along with its quotes.
                    List<LibraryItem> allItems = listAdapter.getItems();
                    for (int i =0 ;i< allItems.size();i++) {
                        LibraryItem item = allItems.get(i);
                        if (item.getType() == 1 && item.imgEntity.getId().equals(imgId)) {
                            updateEntityState(item.imgEntity, state);
                            item.imgEntity.setQuotes(quotes);
                            listAdapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }

            @Override
            protected void onProgressChanged(String id, MyWorkEntity entity) {
                super.onProgressChanged(id, entity);
                List<LibraryItem> allItems = listAdapter.getItems();
                for (int i =0;i< allItems.size();i++) {
                    LibraryItem item = allItems.get(i);
                    if (item.imgEntity != null && item.imgEntity.getId()
                            .equals(id)) {
                        item.imgEntity.setProgress(entity.getProgress());
                        listAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        };
        colorImageObservable.register();
        // Kept in a field so onDestroyView can unregister the same listener instance.
        settingListener = (key, value) -> onSettingChanged(key, value);
        SettingChangeBus.getInstance().register("settings_hidden", settingListener);
        // Sign-in and user change only mark a refresh for the next onResume. Sign-out and a
        // finished sync clear the list and reload at once.
        userObservable = new UserStateListener(getActivity()) {
            @Override
            protected void onSignIn() {
                needRefresh = true;
            }

            @Override
            protected void onUserChanged(String uid) {
                needRefresh = true;
            }

            @Override
            protected void onSignOut() {
                listAdapter.getItems().clear();
                listAdapter.notifyDataSetChanged();
                loadFirstPage();
            }

            @Override
            protected void onSyncFinished() {
                super.onSyncFinished();
                listAdapter.getItems().clear();
                listAdapter.notifyDataSetChanged();
                loadFirstPage();
            }
        };
        userObservable.register();
    }

    private void onSettingChanged(String key, Object value) {
        // The value is cast straight to boolean, and nothing happens unless it differs from
        // hiddenSetting. A primary fragment reloads now, where loadPage rereads the preference.
        // Otherwise the reload waits for onResume.
        if (key.equals("settings_hidden")) {
            boolean hidden = (boolean) value;
            if (hidden != hiddenSetting) {
                hiddenSetting = hidden;
                if (isPrimary) {
                    loadFirstPage();
                } else {
                    needRefresh = true;
                }
            }
        }
    }

    /**
     * State 3 clears the artifact URL, sets the artifact state to 0 and the progress to -1. State
     * 2 only sets the artifact state to 2. Any other state leaves the entity unchanged.
     */
    private static void updateEntityState(ImgEntity entity, int state) {
        if (state == 3) {
            entity.setArtifactUrl(null);
            entity.setArtifactState(0);
            entity.setProgress(-1);
        } else if (state == 2) {
            entity.setArtifactState(2);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        colorImageObservable.unregister();
        SettingChangeBus.getInstance().unregister("settings_hidden", settingListener);
        userObservable.unregister();
        if (presenter != null) {
            presenter.cancelLoading();
        }
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        if (claimDialog != null) {
            claimDialog.dismiss();
            claimDialog = null;
        }
        if (claimedDialog != null) {
            claimedDialog.dismiss();
            claimedDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Removing every handler message also drops any loadMoreTrigger still posted from
        // scrolling.
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.cancelLoading();
        }
        if (handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    private void updateLastVisible(int position) {
        // Keeps the maximum, so reports of 5 then 3 leave 5.
        if (position > this.lastVisiblePosition) {
            this.lastVisiblePosition = position;
        }
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        rootLayout = view.findViewById(R.id.rootLayout);
        emptyView = view.findViewById(R.id.emptyFrame);
        Activity activity = getActivity();
        if (activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Centers the empty view vertically. If the height is 1920 px, s500 is 1000 px and
            // s110 is 220 px, the margin is (1920 - 1000 - 220) / 2 = 350, and any result under
            // s60 is raised to s60.
            int marginTop = (size.y - activity.getResources().getDimensionPixelSize(R.dimen.s500) - activity.getResources().getDimensionPixelSize(R.dimen.s110)) / 2;
            if (marginTop < activity.getResources().getDimensionPixelSize(R.dimen.s60)) {
                marginTop = activity.getResources().getDimensionPixelSize(R.dimen.s60);
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
            params.setMargins(0, marginTop, 0, 0);
            emptyView.setLayoutParams(params);
        }

        // Routes each item tap through this fragment's openArtwork, which debounces the tap and
        // tags where it came from.
        listAdapter = new LibraryAdapter(getContext()) {
            @Override
            protected void onItemClick(int position, LibraryItem item, ImageView shareView, Object tag) {
                super.onItemClick(position, item, shareView, tag);
                openArtwork(position, item.imgEntity, shareView, tag);
            }
        };
        adapter = new com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter(listAdapter);
        layoutManager = new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return super.canScrollVertically();
            }
        };
        // The header item and the loading footer span the full width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (loadingMore) {
                    if (position + 1 == adapter.getItemCount()) {
                        return 2;
                    }
                }
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LibraryItemDecoration());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Also feeds lastVisiblePosition, which getLoadedCount reports to analytics.
                int lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                Logger.debug("LibraryBonusFragment","mLastVisible "+lastCompletelyVisible);
                updateLastVisible(lastCompletelyVisible);
                if (!presenter.isHasMore()) {
                    return;
                }
                if (presenter.isBonusLoading()) {
                    return;
                }
                // A load is requested once the last completely visible position is the final one.
                // For example, position 19 with 20 items gives count 20.
                int count = lastCompletelyVisible + 1;
                if (count >= layoutManager.getItemCount()) {
                    // Posting defers loadMore until the scroll callback has returned. loadMore
                    // checks isBonusLoading and isHasMore again because either may change before the
                    // posted call runs.
                    handler.post(this::loadMoreTrigger);
                }
            }

            private void loadMoreTrigger() {
                loadMore();
            }
        });
        // getActivity() is used without a null check here, unlike the display code above.
        RecyclerFadeController fadeController = new RecyclerFadeController(getActivity().findViewById(R.id.entranceRoot));
        fadeController.attachToRecyclerView(recyclerView);
    }

    /**
     * One more than the highest position seen, for example 10 after position 9. It is 0 with no
     * view or before any position is recorded.
     */
    private int getLoadedCount() {
        if (viewCreated) {
            if (this.lastVisiblePosition >= 0) {
                return this.lastVisiblePosition + 1;
            }
        }
        return 0;
    }

    @Override
    protected void clearPending(ImgEntity img) {
        int loadedCount = getLoadedCount();
        ScrollAnalytics.report(loadedCount);
        AnalyzeEvents.logImageClick(img.getId(), AnalyzeEvents.EventType
                .of("bonus"), loadedCount);
        ProgressEntity progress = new ProgressEntity();
        progress.setType(1);
        progress.setTime(System.currentTimeMillis());
        progress.setImgId(img.getId());
        DataRepository.getInstance()
                .saveProgress(progress)
                .subscribe();
    }

    @Override
    protected void openArtwork(int position, ImgEntity img, ImageView shareView, Object tag) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            return;
        }
        updateLastVisible(position);
        lastClickTime = now;
        if (img == null) {
            if ("cn".equals("gp")) {
                UrlUtils.openUrl(getContext(), "http://video.example/bonus/");
            } else {
                GooglePlayUtils.openStore(getContext());
            }
            PbnAnalyze.Bonus.clickBonus(true);
            return;
        }
        // Marks the source as 5 before the base class opens the artwork.
        img.setFromType(5);
        super.openArtwork(position, img, shareView, tag);
    }

    private void loadMore() {
        // Repeats the guards because this method runs later from a handler post.
        if (this.presenter.isBonusLoading() || !this.presenter.isHasMore()) {
            return;
        }
        // Requests the page after the loader's current one.
        setLoadingFooter(true);
        this.loadPage(this.presenter.getPage() + 1, false);
    }

    private void setLoadingFooter(boolean shown) {
        // Does nothing without an activity or when the state is unchanged. loadingMore is set
        // before the footer is added, so the span lookup already treats the last position as full
        // width.
        if (getActivity() == null) {
            return;
        }
        if (shown == this.loadingMore) {
            return;
        }
        this.loadingMore = shown;
        if (shown) {
            if (footerView.getParent() != null) {
                return;
            }
            adapter.addFooterView(footerView);
            // Scrolls to the new last position so the footer spinner is in view.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        } else {
            adapter.removeFooterView(footerView);
        }
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadPage(int pageIndex, boolean isFirstPage) {
        if (isFirstPage) {
            hiddenSetting = SettingPrefs.getHidden() == 1;
            // reset runs before the load so the page counter starts over. Without it, loadMore
            // would continue from the old getPage.
            presenter.resetCount();
        }
        // Every page asks for 20 items. isFirstPage tells onItemsLoaded whether to replace the
        // list or append to it.
        if (hiddenSetting) {
            presenter.loadBonus(pageIndex, 20, isFirstPage
                    ,  GalleryFilter.HIDDEN);
        } else {
            presenter.loadBonus(pageIndex, 20, isFirstPage, null);
        }
    }

    private void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The listener is attached only when showing, and only once for each button view.
        if (visible && getNowView != emptyView.findViewById(R.id.tv_get_now)) {
            getNowView = emptyView.findViewById(R.id.tv_get_now);
            getNowView.setOnClickListener(this::onGetNowClick);
        }
    }

    private void onGetNowClick(View v) {
        PbnAnalyze.Bonus.clickBonus(false);
        if ("cn".equals("gp")) {
            UrlUtils.openUrl(getContext(), "http://video.example/bonus/");
        } else {
            GooglePlayUtils.openStore(getActivity());
        }
    }

    /**
     * Called after every onItemsLoaded and returns when no "bonus" deeplink is waiting. Both
     * dialogs are hidden first, then the existence check runs on the io scheduler and its result
     * comes back on the main thread.
     */
    private void loadDeeplinkData() {
        DeeplinkData deeplinkData = DeeplinkManager.getInstance().take("bonus");
        if (deeplinkData == null) {
            return;
        }
        this.toggleClaimDialog(false, null);
        this.toggleClaimedDialog(false, null);
        requestDisposable = DataRepository.getInstance().checkImageExists(deeplinkData.getId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(existed -> onDeeplinkLoaded(deeplinkData, existed),
                        throwable -> Logger.debug("LibraryBonusFragment", "checkImageExists error " + throwable));
    }

    private void onDeeplinkLoaded(DeeplinkData deeplinkData, Boolean existed) throws Exception {
        loadImage(deeplinkData.getId(), existed);
    }

    /**
     * An id that already exists opens the claimed dialog. Otherwise the claim dialog shows LOADING
     * while loadCache fetches the image with the current filter, and the result arrives in
     * onLoadSuccess or onLoadFailed.
     */
    private void loadImage(String nextId, boolean existed) {
        if (isDetached()) {
            this.toggleClaimDialog(false,"");
            return;
        }
        if (existed) {
            this.toggleClaimedDialog(true, nextId);
        } else {
            this.toggleClaimDialog(true, nextId);
            setClaimStatus(BonusClaimDialog.BonusStatus.LOADING);
            presenter.loadCache(nextId, hiddenSetting ? GalleryFilter.HIDDEN
                    : null);
        }
    }

    @Override
    public void onItemsLoaded(List<LibraryItem> items, boolean isFirstPage) {
        if (isDetached()) {
            return;
        }
        setLoadingVisible(false);
        if (isFirstPage) {
            listAdapter.getItems().clear();
            if (items == null || items.size() == 0) {
                PbnAnalyze.Bonus.showBonus(false);
                listAdapter.notifyDataSetChanged();
                setEmptyVisible(true);
            } else {
                PbnAnalyze.Bonus.showBonus(true);
                listAdapter.getItems().add(0, new LibraryItem());
                listAdapter.getItems().addAll(1, items);
                listAdapter.notifyDataSetChanged();
                setEmptyVisible(false);
            }
        } else {
            setLoadingFooter(false);
            int start = listAdapter.getItems().size();
            int itemCount = items.size();
            // An empty list also gets the first item before the page, as on a first page.
            if (start == 0) {
                PbnAnalyze.Bonus.showBonus(true);
                listAdapter.getItems().add(0, new LibraryItem());
                listAdapter.getItems().addAll(1, items);
            } else {
                listAdapter.getItems().addAll(items);
            }
            listAdapter.notifyItemRangeInserted(start, itemCount);
            if (start == 0) {
                setEmptyVisible(false);
            }
        }
        loadDeeplinkData();
    }

    @Override
    public void onLoadSuccess(String id, ApiBeanResponse resp) {
        if (isDetached()) {
            this.toggleClaimDialog(false,"");
            return;
        }
        this.setEmptyVisible(false);
        ApiBeanResponse.ApiBeanData data = resp.getData();
        List<ImgEntity> images = data.getImages();
        List<String> imgs = new LinkedList<>();
        for (ImgEntity img : images) {
            imgs.add(img.getId());
        }
        BonusClaimAnalyze.onClaimSuccess(id, imgs);
        if (listAdapter.getItems().size() == 0) {
            listAdapter.getItems().add(0, new LibraryItem());
            listAdapter.notifyItemInserted(0);
        }
        listAdapter.getItems().addAll(1, LibraryItem.fromImages(images));
        listAdapter.notifyItemRangeInserted(1, images.size());
        recyclerView.smoothScrollToPosition(0);
        this.updateClaimProgress(resp.getData()
                .getName(), images.size());
    }

    @Override
    public void onLoadFailed(String linkId) {
        // The failure is logged before the detached check, so it is recorded even when no dialog
        // is updated.
        BonusClaimAnalyze.onClaimFailed(linkId);
        if (isDetached()) {
            this.toggleClaimDialog(false,"");
            return;
        }
        this.setClaimStatus(BonusClaimDialog.BonusStatus.NET_ERROR);
    }

    private void toggleClaimedDialog(boolean show, String id) {
        // Hiding only dismisses; the field is kept until onDestroyView nulls it.
        if (!show) {
            if (claimedDialog != null) {
                claimedDialog.dismiss();
            }
            return;
        }
        // The dialog is only queued through DialogTaskPool, so claimedDialog is assigned only when
        // that task runs.
        if (claimedDialog != null && claimedDialog.isShowing()) {
            return;
        }
        DialogTaskPool.getInstance().addTask((context, manager) -> showClaimedDialog(id, context, manager), DialogTaskPool.Priority.HIGH, getContext(), null);
    }

    private void showClaimedDialog(String id, Context context, FragmentManager manager) {
        // Runs when DialogTaskPool executes the queued task, using the context it passes in.
        claimedDialog = new BonusClaimedDialog(context, id);
        claimedDialog.show();
    }

    private void toggleClaimDialog(boolean show, String id) {
        // Hiding only dismisses an existing dialog. Showing needs an activity and is skipped while
        // a claim dialog is already up.
        if (!show) {
            if (claimDialog == null) {
                return;
            }
            claimDialog.dismiss();
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (claimDialog != null && claimDialog.isShowing()) {
            return;
        }
        DialogTaskPool.getInstance().addTask((context, manager) -> showClaimDialog(id, context, manager), DialogTaskPool.Priority.HIGH, getContext(), null);
    }

    private void showClaimDialog(String id, Context context, FragmentManager manager) {
        // claimNext is the dialog's callback, so a further claim from the dialog reuses loadImage
        // as a new, non-existing id.
        claimDialog = new BonusClaimDialog(context, id, this::claimNext);
        claimDialog.show();
    }

    private void claimNext(String nextId) {
        loadImage(nextId, false);
    }

    private void setClaimStatus(BonusClaimDialog.BonusStatus status) {
        // Status changes are dropped when no claim dialog is showing.
        if (claimDialog != null && claimDialog.isShowing()) {
            claimDialog.setStatus(status);
        }
    }

    private void updateClaimProgress(String id, int total) {
        // The result is dropped when no claim dialog is showing.
        if (claimDialog != null && claimDialog.isShowing()) {
            claimDialog.setResult(id, total);
        }
    }

    @Override
    protected void releaseResources() {
        if (listAdapter == null) {
            return;
        }
        if (layoutManager == null) {
            return;
        }
        try {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            if (firstVisible == RecyclerView.NO_POSITION) {
                return;
            }
            if (lastVisible == RecyclerView.NO_POSITION) {
                return;
            }
            if (lastVisible > listAdapter.getItemCount()) {
                return;
            }
            firstVisible = Math.max(0, firstVisible - 4);
            int end = Math.min(listAdapter.getItemCount(), lastVisible + 4);
            for (int i = firstVisible; i <= end; i++) {
                LibraryItemViewHolder vh =
                        (LibraryItemViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (vh != null) {
                    vh.clearImage();
                }
            }
            listAdapter.getItems().clear();
            listAdapter = null;

        } catch (Exception e) {
        }
    }
}
