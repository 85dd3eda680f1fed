/*
 * Shows one artist's pack as a two-column grid of pictures, with a full-width header above and a
 * full-width footer below, loaded 20 at a time. loadFirstPage fetches the first page and builds
 * the header and footer from it; loadMore later goes through loadPaints. Both hand pictures to
 * showPaints, which converts them on an IO thread and then, on the main thread, advances offset
 * and calls appendItems. listItemCount tracks the footer's position, so the span lookup, spacing
 * and later inserts agree on it. The listeners registered in setupViews are released in onDestroy.
 */
package com.minovex.business.daily.vmutitype.artist.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.analyze.AnalyzeEvents;
import com.minovex.analyze.ScrollAnalytics;
import com.minovex.business.color.draw.InterstitialFlowManager;
import com.minovex.business.daily.vmutitype.entity.PackDetailBean;
import com.minovex.business.daily.vmutitype.pack.item.NumberBadgeItem;
import com.minovex.business.daily.vmutitype.pack.item.TarotImageItem;
import com.minovex.business.daily.vmutitype.util.DailyArtifactHelper;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.cloud.user.UserStateListener;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.image.ColorDrawLauncher;
import com.minovex.common.image.ImageInfo;
import com.minovex.common.image.ImageItem;
import com.minovex.common.image.ItemSpacingDecoration;
import com.minovex.common.image.LaunchCallback;
import com.minovex.common.image.WorkListController;
import com.minovex.common.share.TextureSizeUtils;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.ProgressEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.databinding.ActivityArtistDetailBinding;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.HintsCallback;
import com.minovex.net.retrofit.RxTransformers;
import com.paintitfunny.colorbynumber.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class ArtistDetailActivity extends BaseActivity implements LaunchCallback {


    /**
     * Started in every onResume and stopped in onDestroy; isReady tells it whether the screen is
     * resumed.
     */
    private WorkListController listStateHelper = new WorkListController();

    private String artistId;

    private String packId;

    private UserStateListener cloudUser;

    private boolean fromLink;

    private ColorDrawLauncher loadingHelper;

    /**
     * Stops loadFirstPage from starting a second request while one is running, for example when
     * retry is tapped during a load.
     */
    private boolean loading;

    private boolean showLeaderboard;

    /**
     * Number of pictures shown so far, sent as the offset of the next request; it grows only after
     * a page's proxies have been built in showPaints.
     */
    private int offset;

    // Position of the footer item; later pages are inserted before it
    private int listItemCount;

    // Furthest fully visible position, reported when a picture is opened
    private int maxVisiblePosition = -1;

    private BroadcastReceiver receiver;

    private LocalBroadcastManager localBroadcastManager;


    public static void start(Activity activity, String id, String packId, boolean fromLink) {
        Intent intent = new Intent();
        intent.setClass(activity, ArtistDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("packId", packId);
        intent.putExtra("fromLink", fromLink);
        if (fromLink) {
            activity.startActivityForResult(intent, 273);
        } else {
            activity.startActivity(intent);
        }
    }

    private ActivityArtistDetailBinding binding;

    private ArtistDetailHeaderItem headerItem;

    private ArtistDetailFooterItem footerItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_artist_detail);
        // Registers this screen as the interstitial context; onDestroy sets it back to null.
        InterstitialFlowManager.getInstance().setContextData(this);
        readIntentExtras();
        setupViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        listStateHelper.start();
    }

    @Override
    protected void onDestroy() {
        // loadingHelper is created in setupViews, which onCreate always runs, so it is set by the
        // time the screen is destroyed.
        loadingHelper.cancelPending();
        listStateHelper.stop();

        if (receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }

        if (cloudUser != null) {
            cloudUser.unregister();
        }
        InterstitialFlowManager.getInstance().setContextData(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result so InterstitialFlowManager can react to screens it
        // started.
        InterstitialFlowManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            artistId = getIntent().getStringExtra("id");
            packId = getIntent().getStringExtra("packId");
            fromLink = getIntent().getBooleanExtra("fromLink", false);
        }
    }


    private void setupViews() {

        listStateHelper.setup(this, binding.packList, binding.packList.adapter, true, this::isReady, null);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // Header and footer take the full row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header is at 0 and the footer at listItemCount. With a first page of 20
                // pictures the footer sits at 21, so positions 0 and 21 span both columns and 1 to
                // 20 take one column each.
                return position == 0 || listItemCount == position ? 2 : 1;
            }
        });
        binding.packList.setLayoutManager(layoutManager);
        binding.backButton.setOnClickListener(this::onBackClicked);
        binding.packList.setLoadMoreListener(this::loadMore);
        binding.stateView.setRetryListener(this::retryLoad);
        binding.packList.addItemDecoration(new ItemSpacingDecoration(this, true) {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, int position, @NonNull RecyclerView parent) {
                // The footer gets no spacing; every other position, the header included, gets the
                // base decoration's offsets.
                if (listItemCount == position) {
                    return;
                }
                super.getItemOffsets(outRect, position, parent);
            }
        });
        loadingHelper = new ColorDrawLauncher() {};

        loadFirstPage(artistId);

        binding.packList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // updateMaxVisiblePosition only ever raises the value, so scrolling back up keeps
                // the furthest position reached.
                updateMaxVisiblePosition(layoutManager.findLastCompletelyVisibleItemPosition());
            }
        });

        cloudUser = new UserStateListener(this) {
            @Override
            protected void onUserChanged() {
                // Both user-change callbacks rebuild the items' artifacts and redraw the whole
                // list; clearing the user changes nothing on this screen.
                refreshAdapter();
            }

            @Override
            protected void onUserChanged(String lastUserId) {
                refreshAdapter();
            }

            @Override
            protected void onUserCleared() {

            }
        };
        cloudUser.register();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("renewStepOkey");
        filter.addAction("no_ad_state_change");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the ad-state action does any work here: it refreshes the pay flag and
                // redraws every item.
                if ("no_ad_state_change".equals(intent.getAction())) {
                    ImageItem.refreshPayFlag();
                    binding.packList.adapter.notifyDataSetChanged();
                }
            }
        };
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    private boolean isReady() {
        return resumed;
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void loadMore() {
        loadPaints();
    }

    private void retryLoad() {
        loadFirstPage(artistId);
    }

    /**
     * Updates the artifacts of the items already in the adapter before refreshing the pay flag, so
     * the redraw shows both changes.
     */
    private void refreshAdapter() {
        if (binding.packList != null) {
            DailyArtifactHelper.updateAdapterArtifacts(binding.packList.adapter);
            ImageItem.refreshPayFlag();
            binding.packList.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onIntentPrepared(Intent intent, String id) {
        // Runs when a picture's launch intent is ready. It always reports the furthest visible
        // position; for a non-empty id it also stores a progress record of type 10 for this pack
        // and logs the pack event with that position. The save is subscribed without handling its
        // result.
        final int position = getMaxVisiblePosition();
        ScrollAnalytics.report(position);
        if (!TextUtils.isEmpty(id)) {
            ProgressEntity progressEntity = new ProgressEntity();
            progressEntity.setTimestamp(System.currentTimeMillis());
            progressEntity.setPaintId(id);
            progressEntity.setType(10);
            progressEntity.setPackId(packId);
            DataRepository.getInstance().saveProgress(progressEntity).subscribe();
            AnalyzeEvents.logEvent(id, AnalyzeEvents.EventType.forPack(packId), position);
        }
    }

    @Override
    public void onPreviewIntentPrepared(Intent intent, String id) {

    }

    @Override
    public void onLaunched() {

    }

    @Override
    public void onError(String error) {

    }

    /**
     * maxVisiblePosition starts at -1, so 0 is reported until a position has been recorded.
     */
    protected int getMaxVisiblePosition() {
        if (maxVisiblePosition >= 0) {
            return maxVisiblePosition;
        }
        return 0;
    }

    private void updateMaxVisiblePosition(int position) {
        if (position > maxVisiblePosition) {
            maxVisiblePosition = position;
        }
    }

    /**
     * Fetches a later page from the current offset. An empty or missing page only clears the
     * loading-more state, and errors go only to the inherited handler.
     */
    private void loadPaints() {
        ApiService.service.getPackDetail(artistId, packId, offset, 20)
                .compose(RxTransformers.unwrapData())
                .subscribe(new HintsCallback() {

                    @Override
                    public void onNext(Object o) {
                        onPaintsLoaded((PackDetailBean) o);
                    }

                    public void onPaintsLoaded(PackDetailBean packDetailBean) {

                        if (packDetailBean == null || packDetailBean.getPaintList() == null
                                || packDetailBean.getPaintList().isEmpty()) {
                            binding.packList.setLoadingMore(false);
                            return;
                        }

                        showPaints(packDetailBean.getPaintList(), packDetailBean.showLong, true);
                    }

                    @Override
                    protected void onError(String error) {
                        super.onError(error);
                    }
                });
    }


    /**
     * Called with artistId, both on first open and on retry. It returns at once while a first-page
     * load is running. An empty first page shows the empty state and, when opened from a link,
     * also ends the screen with result code 3.
     */
    private void loadFirstPage(String id) {
        if (loading) {
            return;
        }
        loading = true;
        binding.stateView.showLoading();
        ApiService.service.getPackDetail(id, packId, offset, 20)
                .compose(RxTransformers.unwrapData())
                .subscribe(new HintsCallback() {

                    @Override
                    public void onNext(Object o) {
                        onPackLoaded((PackDetailBean) o);
                    }

                    public void onPackLoaded(PackDetailBean packDetailBean) {
                        loading = false;
                        if (packDetailBean == null || packDetailBean.getPaintList() == null
                                || packDetailBean.getPaintList().isEmpty()) {
                            binding.stateView.showEmpty();
                            if (fromLink) {
                                finishWithResult();
                            }
                            return;
                        }

                        binding.stateView.showContent();
                        showLeaderboard = packDetailBean.isShowLeaderBoard();
                        // The header and footer come from the same response and must exist before
                        // showPaints runs with isAppend false, because appendItems places them
                        // around the first page.
                        footerItem = new ArtistDetailFooterItem(ArtistDetailActivity.this, packDetailBean);

                        headerItem = new ArtistDetailHeaderItem(ArtistDetailActivity.this, packDetailBean);

                        showPaints(packDetailBean.getPaintList(), packDetailBean.showLong,false);
                    }

                    @Override
                    protected void onError(String error) {
                        super.onError(error);
                        loading = false;
                        binding.stateView.showError();
                    }
                });
    }

    private void finishWithResult() {
        setResult(3);
        finish();
    }


    /**
     * Conversion runs on the IO scheduler and the list is updated on the main thread. offset grows
     * by the number of proxies only after conversion: 20 after a full first page, 40 after the
     * next full one.
     */
    private void showPaints(List<ImgEntity> entities, boolean showTa, boolean isAppend) {

        Observable.just(entities)
                .map(it -> toImageProxies(it))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new HintsCallback() {
                    @Override
                    public void onNext(Object o) {
                        onProxiesLoaded((List) o);
                    }

                    public void onProxiesLoaded(List<ImgEntityAccessProxy> proxies) {
                        offset += proxies.size();
                        appendItems(proxies, showTa, isAppend);
                    }

                    @Override
                    protected void onError(String error) {
                        super.onError(error);
                    }
                });
    }

    /**
     * Null or empty input gives an empty list, so onProxiesLoaded always receives a list.
     */
    private static List toImageProxies(List list) throws Exception {
        if (list == null || list.isEmpty()) {
            return new ArrayList();
        }

        return DailyArtifactHelper.updateEntityArtifacts(list);
    }

    /**
     * showTa chooses TarotImageItem or NumberBadgeItem for the whole page. Each item overrides
     * showPicture to record the position it is drawn at as visible.
     */
    private void appendItems(List<ImgEntityAccessProxy> proxies, boolean showTa, boolean isAppend) {
        final int textureSize = TextureSizeUtils.getTextureSize(this);
        List<BindingItem> items = new ArrayList<>();
        if (showTa) {
            for (ImgEntityAccessProxy proxy : proxies) {
                items.add(new TarotImageItem(this, loadingHelper, ImageInfo.fromProxy(proxy), textureSize, 4, this, false) {

                    @Override
                    public void showPicture(ViewDataBinding binding, int i, ImageView container) {
                        super.showPicture(binding, i, container);
                        updateMaxVisiblePosition(i);
                    }
                });
            }
        } else {
            for (ImgEntityAccessProxy proxy : proxies) {
                items.add(new NumberBadgeItem(this, loadingHelper, ImageInfo.fromProxy(proxy), textureSize, 4, this, false) {
                    @Override
                    public void showPicture(ViewDataBinding binding, int i, ImageView container) {
                        super.showPicture(binding, i, container);
                        updateMaxVisiblePosition(i);
                    }
                });
            }
        }
        // An empty page leaves the list and listItemCount untouched, so no header or footer is
        // added either.
        if (items.isEmpty()) {
            return;
        }

        if (!isAppend) {
            binding.packList.clearItems();
            items.add(0, headerItem);
            items.add(footerItem);
            // The more flag is true only when a full page of 20 arrived, so a shorter page stops
            // loading more. listItemCount then grows by every item except the footer (header plus
            // pictures), which is the footer's index: 1 + 20 = 21.
            binding.packList.addItems(items, items.size() > 0 && 20 <= proxies.size());
            listItemCount += items.size() - 1;
        } else {
            // Later pages go in at the footer's position so the footer stays last. With the footer
            // at 21 and 20 new pictures, they fill 21 to 40 and the footer moves to 41.
            binding.packList.insertItems(listItemCount, items, 20 <= proxies.size());
            listItemCount += items.size();
        }
    }
}
