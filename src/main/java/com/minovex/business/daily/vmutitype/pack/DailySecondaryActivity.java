/*
 * Shows one picture pack as a two-column grid, fetching entries from the network 20 at a time and
 * appending more pages as the list scrolls. start puts the pack id, page id and link flag into the
 * intent; onCreate reads them, sets up the grid, a login listener and a local broadcast receiver,
 * then makes the first fresh load. Each result becomes a header item (only while nothing has been
 * loaded yet) plus one image item per entry, and pageOffset grows by the entry count so the next
 * request continues from there. The deepest image position seen is kept in maxPosition and
 * reported when an image is opened; when opened from a link, an empty or failed first load closes
 * the screen with result 3.
 */
package com.minovex.business.daily.vmutitype.pack;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.analyze.AnalyzeEvents;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ScrollAnalytics;
import com.minovex.business.color.draw.InterstitialFlowManager;
import com.minovex.business.daily.vmutitype.entity.PackDetailBean;
import com.minovex.business.daily.vmutitype.pack.item.NumberBadgeItem;
import com.minovex.business.daily.vmutitype.pack.item.PackHeaderItem;
import com.minovex.business.daily.vmutitype.pack.item.TarotImageItem;
import com.minovex.business.daily.vmutitype.util.DailyArtifactHelper;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.cloud.user.UserStateListener;
import com.minovex.common.adapter.BindingAdapter;
import com.minovex.common.adapter.item.ErrorItem;
import com.minovex.common.adapter.item.LoadingItem;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.image.ColorDrawLauncher;
import com.minovex.common.image.ImageInfo;
import com.minovex.common.image.ImageItem;
import com.minovex.common.image.ItemSpacingDecoration;
import com.minovex.common.image.LaunchCallback;
import com.minovex.common.image.WorkListController;
import com.minovex.common.share.TextureSizeUtils;
import com.minovex.data.db.entities.ProgressEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.databinding.ActivityDailySecondaryBinding;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.RxTransformers;
import com.paintitfunny.colorbynumber.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class DailySecondaryActivity extends BaseActivity implements LaunchCallback {

    /**
     * Builds the launch intent and chooses how to start it: a link launch from an Activity uses
     * startActivityForResult with request code 273, so the caller can receive the result 3 that
     * finishWithResult sets; every other case uses plain startActivity.
     */
    public static void start(Context context, String id, String pageId, boolean isFromLink) {
        Intent intent = new Intent(context, DailySecondaryActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("page_id", pageId);
        intent.putExtra("from_link", isFromLink);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added before either start path runs.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (isFromLink) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 273);
            } else {
                context.startActivity(intent);
            }
        } else {
            context.startActivity(intent);
        }
    }

    private LoadingItem loadingItem = new LoadingItem();
    private String packId;
    /**
     * Count of entries already loaded and the offset sent with the next request; a fresh load
     * resets it to 0.
     */
    private int pageOffset = 0;
    private String pageId;
    /**
     * Created on the first failed fresh load and reused by later failures, so the retry click
     * handler is only built once.
     */
    private ErrorItem errorItem;
    /**
     * Shared by every image item this screen creates; its pending work is cancelled in onDestroy.
     */
    private ColorDrawLauncher itemFactory = new ColorDrawLauncher();
    private boolean fromLink;
    private ActivityDailySecondaryBinding binding;
    private UserStateListener adController;
    private WorkListController exposureHelper = new WorkListController();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_daily_secondary);
        packId = getIntent().getStringExtra("id");
        pageId = getIntent().getStringExtra("page_id");
        fromLink = getIntent().getBooleanExtra("from_link", false);

        PbnAnalyze.PackScreenTracker.showPack(pageId);

        binding.backButton.setOnClickListener(this::onBackClick);
        GridLayoutManager layoutManager = new GridLayoutManager(DailySecondaryActivity.this, 2);
        // Position 0 spans both columns so the header fills a row, and every other item takes one
        // span, giving two images per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        PbnAnalyze.CategoryScreenTracker.showCategory(packId);

        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.addItemDecoration(new ItemSpacingDecoration(this, true));
        binding.recyclerView.setLoadMoreListener(this::loadMore);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Feeds the last fully visible position into maxPosition, which only ever grows,
                // so scrolling back up never lowers it.
                onSystemUiVisibilityChanged(layoutManager.findLastCompletelyVisibleItemPosition());


            }
        });
        // Login or a user change redraws the items already in the list with fresh artifact and pay
        // state instead of fetching again; logout does nothing.
        adController = new UserStateListener(this) {
            @Override
            protected void onLoggedIn() {
                refreshList();
            }

            @Override
            protected void onUserChanged(String userId) {
                refreshList();
            }

            @Override
            protected void onLoggedOut() {

            }
        };
        adController.register();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("renewStepOkey");
        filter.addAction("no_ad_state_change");
        // Both actions reach this receiver, but only no_ad_state_change acts: it refreshes the pay
        // flag and redraws every row.
        localBroadcastManager.registerReceiver(refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("no_ad_state_change".equals(intent.getAction())) {
                    ImageItem.refreshPayFlag();
                    binding.recyclerView.adapter.notifyDataSetChanged();
                }
            }
        }, filter);
        exposureHelper.setup(this, binding.recyclerView, binding.recyclerView.adapter, true, this::hasMore, null);
        loadPage(false);
        InterstitialFlowManager.getInstance().setContextData(this);

    }

    private void onBackClick(View ignored) {
        finish();
    }


    private void loadMore() {
        loadPage(true);
    }

    /**
     * Reports the inherited resumed flag; this is the supplier handed to exposureHelper in
     * onCreate.
     */
    private boolean hasMore() {
        return this.resumed;
    }

    private void refreshList() {
        // Guards against the binding's recycler view being null before touching its adapter.
        if (binding.recyclerView != null) {
            DailyArtifactHelper.updateAdapterArtifacts(binding.recyclerView.adapter);
            ImageItem.refreshPayFlag();
            binding.recyclerView.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        exposureHelper.start();
    }

    @Override
    protected void onDestroy() {
        // The InterstitialFlowManager singleton is given this activity in onCreate, so its
        // reference is cleared here before the activity goes away.
        itemFactory.cancelPending();
        exposureHelper.stop();
        if (adController != null) {
            adController.unregister();
        }
        if (refreshReceiver != null) {
            localBroadcastManager.unregisterReceiver(refreshReceiver);
        }
        InterstitialFlowManager.getInstance().setContextData(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to InterstitialFlowManager, which was given this activity
        // as its context in onCreate.
        InterstitialFlowManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With more false the load starts over: offset 0, all items removed and only the loading item
     * shown; with more true the existing items stay and the new page is appended. The request
     * always asks for 20 entries from pageOffset, and the subscription is kept in the inherited
     * disposables.
     */
    private void loadPage(boolean more) {
        if (!more) {
            pageOffset = 0;
        }
        BindingAdapter adapter = binding.recyclerView.adapter;
        if (!more) {
            adapter.resetItems();
            adapter.addItem(loadingItem);
            adapter.notifyDataSetChanged();
        }
        Disposable disposable = ApiService.service.getPackDetail(packId, pageId, pageOffset, 20)
                .compose(RxTransformers.unwrapData())
                .map(DailySecondaryActivity::toPairs)
                .subscribe(pair -> onPageLoaded(more, adapter, pair), e -> onLoadError(more, adapter, e))
                ;
        disposables.add(disposable);
    }

    /**
     * Pairs the bean (first) with the list that updateEntityArtifacts returns for its paint list
     * (second); onPageLoaded reads both halves back by casting.
     */
    private static Pair toPairs(PackDetailBean bean) throws Exception {
        return new Pair(bean,
                DailyArtifactHelper.updateEntityArtifacts(bean.getPaintList()));

    }

    private void onPageLoaded(boolean more, BindingAdapter adapter, Pair pair) throws Exception {
        // For a link launch, a first page with no bean or no pack id closes the screen with result
        // 3 instead of showing an empty pack.
        if (fromLink && !more && (pair.first == null || ((PackDetailBean) pair.first).getPackId() == null)) {
            finishWithResult();
            return;
        }
        int textureSize = TextureSizeUtils.getTextureSize(this);
        ArrayList list = new ArrayList<>();
        // Checked before pageOffset is advanced, so the header is added only while nothing has
        // been loaded: a first page of 20 entries sees 0 and adds it, and the next page sees 20
        // and does not.
        if (pageOffset <= 0) {
            list.add(new PackHeaderItem(((PackDetailBean) (pair.first))));
        }

        if (pair.second != null) {
            // showLong selects TarotImageItem and otherwise NumberBadgeItem; both get scale 4 and
            // use the leaderboard flag as their badge flag, and both override showPicture to push
            // the shown position into maxPosition.
            if ((((PackDetailBean) (pair.first)).showLong)) {
                for (ImgEntityAccessProxy proxy : ((List<ImgEntityAccessProxy>) pair.second)) {
                    list.add(new TarotImageItem(this, itemFactory, ImageInfo.fromProxy(proxy), textureSize, 4, this, ((PackDetailBean) (pair.first)).isShowLeaderBoard()) {
                        @Override
                        public void showPicture(ViewDataBinding binding, int imagePosition, ImageView view) {
                            super.showPicture(binding, imagePosition, view);
                            onSystemUiVisibilityChanged(imagePosition);
                        }
                    });
                }
            } else {
                for (ImgEntityAccessProxy proxy : ((List<ImgEntityAccessProxy>) pair.second)) {

                    list.add(new NumberBadgeItem(this, itemFactory, ImageInfo.fromProxy(proxy),
                            textureSize, 4, this, ((PackDetailBean) (pair.first)).isShowLeaderBoard()) {
                        @Override
                        public void showPicture(ViewDataBinding binding, int imagePosition, ImageView view) {
                            super.showPicture(binding, imagePosition, view);
                            onSystemUiVisibilityChanged(imagePosition);
                        }
                    }
                    );
                }
            }

            pageOffset += ((List<ImgEntityAccessProxy>) pair.second).size();
        }

        // Only a fresh load put the loading item in, so only a fresh load takes it out.
        if (!more) {
            adapter.removeItem(loadingItem);
            adapter.notifyDataSetChanged();
        }

        // The second argument is true when at least 20 items were built, and the count includes
        // the header: a first page of 19 entries plus the header gives 20 and passes true.
        binding.recyclerView.addItems(list, list.size() >= 20);
    }

    private void onLoadError(boolean more, BindingAdapter adapter, Throwable e) throws Exception {
        // Failures while loading more are ignored; a failed first load either closes a link launch
        // with result 3 or swaps the loading item for the error item.
        if (!more) {
            if (fromLink) {
                finishWithResult();
                return;
            }
            adapter.removeItem(loadingItem);
            if (errorItem == null) {
                errorItem = new ErrorItem(this::registerUiVisibilityListener, false);
            }
            adapter.addItem(errorItem);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Click handler of the error item: it restarts a fresh load from offset 0.
     */
    private void registerUiVisibilityListener(View unused) {
        loadPage(false);
    }

    private void finishWithResult() {
        // Result code 3 tells a caller that used startActivityForResult that the pack could not be
        // shown.
        setResult(3);
        finish();
    }


    @Override
    public void onLaunched() {

    }

    @Override
    public void onError(String imgId) {

    }

    private BroadcastReceiver refreshReceiver;
    private LocalBroadcastManager localBroadcastManager;

    private int maxPosition = -1;

    /**
     * Called when an image is about to be opened: records the deepest position reached, and for a
     * non-empty image id saves a progress record of type 10 with the current time and this pack id
     * and logs an event typed by the page id. The save is subscribed to without waiting for or
     * handling its outcome.
     */
    @Override
    public void onIntentPrepared(Intent intent, String imgId) {
        int position = getMaxPosition();
        ScrollAnalytics.recordPosition(position);
        // record to db
        if (!TextUtils.isEmpty(imgId)) {
            ProgressEntity entity = new ProgressEntity();
            entity.setUpdateTime(System.currentTimeMillis());
            entity.setId(imgId);
            entity.setType(10);
            entity.setPackId(packId);
            DataRepository.getInstance().saveProgress(entity).subscribe();
            AnalyzeEvents.logEvent(imgId, AnalyzeEvents.EventType.fromPageId(pageId), position);
        }

        PbnAnalyze.PackScreenTracker.clickPic(pageId);
    }

    protected int getMaxPosition() {
        // maxPosition starts at -1 before anything is seen, so that case reports 0.
        return maxPosition >= 0 ? maxPosition : 0;
    }


    @Override
    public void onPreviewIntentPrepared(Intent intent, String imgId) {

    }

    private void onSystemUiVisibilityChanged(int position) {
        // Keeps only the largest position seen; smaller or equal ones are ignored.
        if (position > this.maxPosition) {
            this.maxPosition = position;
        }
    }
}
