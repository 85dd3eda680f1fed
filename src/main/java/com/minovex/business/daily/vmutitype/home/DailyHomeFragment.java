/*
 * Shows the daily home list from data that DailyPreloadHelper loads and shares, and extends it
 * with pages of special topics fetched as the user scrolls. The fragment observes the preload,
 * binds cached data at once when it exists, and rebuilds the whole list after a refresh.
 * DailyMultiProcessor turns each response into typed rows, createItem turns those into adapter
 * items, and each bound row is recorded with DailyCategoryShowAnalyze so scrolling can report it.
 * Lifecycle, visibility and activity results are forwarded to the rows, and once per process the
 * list scrolls to its jigsaw row when visible.
 */
package com.minovex.business.daily.vmutitype.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.color.draw.InterstitialFlowManager;
import com.minovex.business.daily.DailyConfig;
import com.minovex.business.daily.vmutitype.DailyPreloadHelper;
import com.minovex.business.daily.vmutitype.LoadCompleteListener;
import com.minovex.business.daily.vmutitype.entity.DailyListMultiBean;
import com.minovex.business.daily.vmutitype.home.data.DailyMultiProcessor;
import com.minovex.business.daily.vmutitype.home.data.DailyTypeItem;
import com.minovex.business.daily.vmutitype.home.item.ArtistListItem;
import com.minovex.business.daily.vmutitype.home.item.BaseBindingItem;
import com.minovex.business.daily.vmutitype.home.item.CoverListItem;
import com.minovex.business.daily.vmutitype.home.item.DailyPackItem;
import com.minovex.business.daily.vmutitype.home.item.JigsawListItem;
import com.minovex.business.daily.vmutitype.home.item.OldDailyItem;
import com.minovex.business.daily.vmutitype.home.item.TitleBigItem;
import com.minovex.business.main.MainActivity;
import com.minovex.common.adapter.BindingAdapter;
import com.minovex.common.adapter.BindingAdapter.AdapterItem;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.base.BooleanCallback;
import com.minovex.databinding.FragmentDailyNewBinding;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.RxTransformers;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DailyHomeFragment extends BaseFragment implements BooleanCallback {

    private FragmentDailyNewBinding binding;

    private boolean isVisibleToUser;
    private boolean hasLoaded;
    /**
     * The field is static, so after one instance has scrolled to the jigsaw row, no later instance
     * in the same process scrolls again.
     */
    private static boolean autoScrolled;
    /**
     * Set by onRefresh and read when data arrives. It decides whether the list is replaced and the
     * refresh spinner stopped, instead of the status view being changed.
     */
    private boolean refreshRequested;
    /**
     * Number of special topics loaded so far; loadMore derives its request offset from it.
     */
    private int topicCount;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver slideReceiver;
    private final LoadCompleteListener preloadObserver = this::onPreloadChanged;
    /**
     * Next index passed to DailyCategoryShowAnalyze.addPack; a refresh resets it to 0.
     */
    int packIndex;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentDailyNewBinding.inflate(inflater);
        binding.statusView.setRetryListener(this::retryLoad);
        LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        layoutManager.setInitialPrefetchItemCount(4);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setNestedScrollingEnabled(false);
        binding.recyclerView.setItemViewCacheSize(10);
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLoadMoreListener(this::loadMore);
        binding.swipeRefresh.setEnabled(false);
        binding.swipeRefresh.setOnRefreshListener(this::onRefresh);

        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reports the first fully visible position on every scroll.
                // DailyCategoryShowAnalyze ignores positions it has already reported. When no row
                // is fully visible, the position is -1, which is reported as "daily".
                int last = layoutManager.findFirstCompletelyVisibleItemPosition();
                DailyCategoryShowAnalyze.INSTANCE.showPack(last);
            }
        });

        // Loading starts after the layout manager and listeners are set, because bindItems may add
        // rows at once when preload data is cached.
        loadInitialData();

        // Report the categories visible on the first screen once the list has settled
        binding.recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The loop covers positions from 0 up to, but not including, the last fully
                // visible one. When none is fully visible, last is -1 and nothing is reported.
                int last = layoutManager.findLastCompletelyVisibleItemPosition();
                for(int i = 0; i < last; i++){
                    DailyCategoryShowAnalyze.INSTANCE.showPack(i);
                }
            }
        }, 2000);

        return binding.getRoot();
    }

    /**
     * Retries by restarting the shared preload; the outcome returns through onPreloadChanged.
     */
    private void retryLoad() {
        binding.statusView.showLoading();
        DailyPreloadHelper.INSTANCE.preloadData();
    }

    private void onRefresh() {
        refreshRequested = true;
        DailyPreloadHelper.INSTANCE.preloadData();
    }

    private void loadInitialData() {
        // The observer is added before the state checks, so a preload that finishes later still
        // reaches onPreloadChanged. onDestroyView removes it.
        DailyPreloadHelper.INSTANCE.addObserver(preloadObserver);
        // Three cases: with no load running and no data, a load starts; with no load running and
        // cached data, the data is bound now; with a load in progress, the loading view shows and
        // the observer waits.
        if (!DailyPreloadHelper.INSTANCE.isLoading()) {
            if (DailyPreloadHelper.INSTANCE.getPreloadData() == null) {
                binding.statusView.showLoading();
                DailyPreloadHelper.INSTANCE.preloadData();
            } else {
                binding.statusView.showContent();
                binding.swipeRefresh.setRefreshing(false);
                bindItems(DailyMultiProcessor.buildItems(DailyPreloadHelper.INSTANCE.getPreloadData()), refreshRequested);
                topicCount = DailyPreloadHelper.INSTANCE.getPreloadData().specialTopicList.size();
            }
        } else {
            binding.statusView.showLoading();
        }
    }

    /**
     * After a refresh, the spinner stops and refreshRequested is cleared instead of the status
     * view changing. Without a refresh, success shows the content and failure shows the error
     * view. A failure leaves the current rows in place.
     */
    private void onPreloadChanged(boolean hasData) {
        if (hasData) {
            // bindItems gets refreshRequested while it is still true, so the old rows are cleared
            // first. topicCount is then overwritten with the count from the fresh data.
            bindItems(DailyMultiProcessor.buildItems(DailyPreloadHelper.INSTANCE.getPreloadData()), refreshRequested);
            topicCount = DailyPreloadHelper.INSTANCE.getPreloadData().specialTopicList.size();
            if (!refreshRequested) {
                binding.statusView.showContent();
            } else {
                refreshRequested = false;
                binding.swipeRefresh.setRefreshing(false);
            }
        } else {
            if (!refreshRequested) {
                binding.statusView.showError();
            } else {
                refreshRequested = false;
                binding.swipeRefresh.setRefreshing(false);
            }
        }
    }

    private void loadMore() {
        // Requests 10 special topics with topicCount - 1 as the start argument; for example, 5
        // topics loaded so far send 4.
        Disposable disposable = ApiService.service
                .getSpecialTopics(topicCount - 1, 10)
                .compose(RxTransformers.unwrapData())
                .subscribe(bean -> onPageLoaded(bean), e -> onLoadError(e));
        disposables.add(disposable);
    }

    private void onPageLoaded(DailyListMultiBean bean) throws Exception {
        // A null page stops load-more. A non-null page keeps load-more on until its converted rows
        // reach bindItems.
        if (!bindPage(bean, refreshRequested)) {
            binding.recyclerView.setLoadingMore(false);
        }
    }

    private void onLoadError(Throwable throwable) throws Exception {
        binding.recyclerView.setLoadingMore(false);
    }

    /**
     * topicCount grows here, before conversion, so a further loadMore already asks past this page.
     * Conversion runs on the io scheduler, binding runs on the main thread, and the subscription
     * joins disposables.
     */
    private boolean bindPage(DailyListMultiBean bean, boolean refreshRequested) {
        if (bean == null) {
            return false;
        }
        if (bean.specialTopicList != null) {
            topicCount += bean.specialTopicList.size();
        }
        Disposable disposable = Observable.fromCallable(() -> convertPage(bean))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(items -> onPageConverted(refreshRequested, items))
                .subscribe();
        disposables.add(disposable);
        return true;
    }

    private static List<DailyTypeItem> convertPage(DailyListMultiBean value) throws Exception {
        return DailyMultiProcessor.buildItems(value);
    }

    private void onPageConverted(boolean refresh, List<DailyTypeItem> items) throws Exception {
        bindItems(items, refresh);
    }

    private void bindItems(List<DailyTypeItem> items, boolean refreshRequested) {
        // A refresh resets both counters, releases the current rows and empties the list before
        // the new rows are added.
        if (refreshRequested) {
            topicCount = 0;
            packIndex = 0;
            releaseItems();
            binding.recyclerView.clearItems();
        }
        if (!items.isEmpty()) {
            List<AdapterItem> adapterItems = new ArrayList<>();
            // The TitleBigItem heads the list only when the list is empty, so later pages do not
            // add another.
            if (binding.recyclerView.getItemCount() == 0) {
                adapterItems.add(new TitleBigItem());
            }
            for (DailyTypeItem item : items) {
                AdapterItem adapterItem = createItem(item);
                if (adapterItem != null) {
                    adapterItems.add(adapterItem);

                    // Each created row takes the next packIndex along with its itemId. Rows for
                    // which createItem returns null get no index, so the indexes stay consecutive.
                    DailyCategoryShowAnalyze.INSTANCE.addPack(packIndex, item.itemId);
                    packIndex++;
                }
            }
            binding.recyclerView.addItems(adapterItems, true);
        } else {
            // An empty result ends load-more when rows already exist, and shows the empty state
            // when the list has none.
            if (binding.recyclerView.getItemCount() > 0) {
                binding.recyclerView.setLoadingMore(false);
            } else {
                binding.statusView.showEmpty();
            }
        }
        // hasLoaded unlocks scrollToJigsaw. Calling it here covers a fragment that was already
        // visible when the data arrived.
        hasLoaded = true;
        scrollToJigsaw();
    }

    /**
     * Maps each row type code to its adapter item; codes 50 and 30 both become a CoverListItem,
     * with the flag set only for 50. An unknown code, or a fragment with no activity, gives null
     * and the row is skipped.
     */
    private AdapterItem createItem(DailyTypeItem item) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        switch (item.type) {
            case -10: {
                return new OldDailyItem(activity, this, ((DailyTypeItem.HeaderItem) item).headerImages);
            }
            case 40: {
                return new DailyPackItem(activity, (DailyTypeItem.PaintListItem) item);
            }
            case 20: {
                return new JigsawListItem(activity, this, (DailyTypeItem.JigsawItem) item);
            }
            case 10: {
                return new ArtistListItem(activity, this, (DailyTypeItem.ArtistItem) item);
            }
            case 50:
            case 30: {
                return new CoverListItem(activity, (DailyTypeItem.PaintGroupItem) item, item.type == 50, item.total);
            }
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        if (context != null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
            IntentFilter filter = new IntentFilter();
            filter.addAction("slide_to_top");//增加过滤的Action
            // The receiver scrolls the list to the top on a local "slide_to_top" broadcast.
            // onDestroy unregisters it when the manager was created.
            slideReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if("slide_to_top".equals(intent.getAction())) {
                        binding.recyclerView.smoothScrollToPosition(0);
                    }
                }
            };
            broadcastManager.registerReceiver(slideReceiver, filter);
        }

        // The fragment is given to InterstitialFlowManager here and replaced with null in
        // onDestroy.
        InterstitialFlowManager.getInstance().setContextData(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(broadcastManager != null) {
            broadcastManager.unregisterReceiver(slideReceiver);
        }
        releaseItems();
        InterstitialFlowManager.getInstance().setContextData(null);
    }

    /**
     * Calls onPause and then onStop on each BaseBindingItem. It runs on destroy and before a
     * refresh clears the list.
     */
    private void releaseItems() {
        for (AdapterItem item : binding.recyclerView.adapter.getItems()) {
            if (item instanceof BaseBindingItem) {
                BaseBindingItem baseItem = (BaseBindingItem) item;
                baseItem.onPause();
                baseItem.onStop();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the addObserver in loadInitialData, so preload results stop arriving once the
        // views are gone.
        DailyPreloadHelper.INSTANCE.removeObserver(preloadObserver);
    }

    @Override
    public void setupViews() {
        binding.recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onChanged(boolean visible) {
        // The null check covers calls made before onCreateView has inflated the views.
        if(binding != null ){
            for (AdapterItem adapterItem : binding.recyclerView.adapter.getItems()) {
                if (adapterItem instanceof BaseBindingItem) {
                    BaseBindingItem baseItem = (BaseBindingItem) adapterItem;
                    baseItem.onChanged(visible);
                }
            }
        }
        isVisibleToUser = visible;
        // Becoming visible reports the screen, asks a MainActivity host to select tab 1, and
        // retries the jigsaw scroll, which waits for both visibility and bound data.
        if (visible) {
            PbnAnalyze.NewDailyTracker.showNewDaily();
            openMainTab();
            scrollToJigsaw();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every adapter item is refreshed on resume and released on pause, not only the
        // BaseBindingItem rows.
        for (AdapterItem item : binding.recyclerView.adapter.getItems()) {
            item.refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (AdapterItem item : binding.recyclerView.adapter.getItems()) {
            item.release();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (AdapterItem item : binding.recyclerView.adapter.getItems()) {
            if (item instanceof BaseBindingItem) {
                ((BaseBindingItem) item).onSaveState(outState);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (AdapterItem item : binding.recyclerView.adapter.getItems()) {
            if (item instanceof BaseBindingItem) {
                ((BaseBindingItem) item).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void openMainTab() {
        FragmentActivity activity = getActivity();
        // Only a MainActivity host is switched; the DailyConfig flag is set before tab 1 is
        // selected with false as the second argument.
        if (activity == null  || !(activity instanceof MainActivity)) {
            return;
        } else {
            DailyConfig.setFromMainTab(true);
            ((MainActivity) activity).selectTabWithScroll(1, false);
        }
    }

    // Scrolls the jigsaw list to the top of the screen once, after the next layout pass
    private void scrollToJigsaw() {
        // Proceeds only once per process, only while visible with data bound, and only in a
        // MainActivity whose reapplyImmersiveMode returns true.
        if (autoScrolled) {
            return;
        }
        if (!isVisibleToUser || !hasLoaded) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof MainActivity)) {
            return;
        }

        if (!((MainActivity) activity).reapplyImmersiveMode()) {
            return;
        }

        // Only the first JigsawListItem is used. The scroll waits for the next global layout,
        // snaps that row to the top with a LinearSmoothScroller, then sets autoScrolled and
        // removes the listener so it runs once.
        BindingAdapter adapter = binding.recyclerView.adapter;
        for (AdapterItem item : adapter.getItems()) {
            if (item instanceof JigsawListItem) {
                int position = adapter.indexOf(item);
                binding.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        LinearSmoothScroller linearSmoothScroller =
                                new LinearSmoothScroller(getContext()) {
                                    @Override
                                    protected int getVerticalSnapPreference() {
                                        return SNAP_TO_START;
                                    }
                                };
                        linearSmoothScroller.setTargetPosition(position);
                        RecyclerView.LayoutManager layoutManager =
                                binding.recyclerView.getLayoutManager();
                        if (layoutManager != null) {
                            layoutManager
                                    .startSmoothScroll(linearSmoothScroller);
                        }
                        autoScrolled = true;
                        binding.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
                break;
            }
        }
    }
}
