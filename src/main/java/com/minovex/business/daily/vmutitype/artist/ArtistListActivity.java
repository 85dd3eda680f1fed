/*
 * Lists artist packs in a vertical list that loads more as the user scrolls. Callers pass either a
 * ready list, which is shown at once, or, with fromLink set, only an id, so the screen fetches the
 * first page itself. loadedCount holds how many artists are shown and is sent as the offset of
 * each 20-item request, so the first page and every later page go through loadPacks and then
 * showArtists. A link-started first load that fails or returns nothing ends the screen with result
 * code 3.
 */
package com.minovex.business.daily.vmutitype.artist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.daily.vmutitype.util.DailyScrollHelper;
import com.minovex.business.daily.vmutitype.entity.ArtistBean;
import com.minovex.business.daily.vmutitype.entity.ArtistPackList;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.common.base.BaseActivity;
import com.minovex.databinding.PackListBaseBinding;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.HintsCallback;
import com.minovex.net.retrofit.RxTransformers;
import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.List;

public class ArtistListActivity extends BaseActivity {


    /**
     * With fromLink true the caller starts this for a result (request code 273), so it can receive
     * the result code 3 set in finishWithResult; otherwise no result is expected.
     */
    public static void start(Activity activity, String id, String title, ArrayList<ArtistBean> artistBeanList, boolean fromLink) {
        Intent intent = new Intent();
        intent.setClass(activity, ArtistListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("startFromLink", fromLink);
        intent.putParcelableArrayListExtra("data_list", artistBeanList);
        if (fromLink) {
            activity.startActivityForResult(intent, 273);
        } else {
            activity.startActivity(intent);
        }
    }

    private PackListBaseBinding binding;

    private String packId;

    private String title;

    private ArrayList<ArtistBean> dataList;

    private boolean fromLink;

    private int loadedCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_paint_pack);
        readIntentExtras();
        setupViews();
        PbnAnalyze.CategoryScreenTracker.showCategory(packId);
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            packId = getIntent().getStringExtra("id");
            title = getIntent().getStringExtra("title");
            dataList = getIntent().getParcelableArrayListExtra("data_list");
            // Defaults to true, so an intent without the flag is treated as coming from a link and
            // the screen fetches its own first page.
            fromLink = getIntent().getBooleanExtra("startFromLink", true);
        }
    }

    private void setupViews() {
        binding.packList.setLayoutManager(new LinearLayoutManager(this));
        binding.packList.setLoadMoreListener(this::loadMore);
        if (title != null) {
            binding.titleView.setText(title);
        }
        binding.backButton.setOnClickListener(this::onBackClicked);
        // Opened from a link: fetch everything from the server; otherwise show the passed list first
        if (fromLink) {
            loadedCount = 0;
            loadPacks(packId, true);
        } else {
            // The passed list counts as already loaded: with 15 artists passed in, the first
            // loadMore requests items starting at offset 15.
            loadedCount = dataList == null ? 0 : dataList.size();
            showArtists(dataList, true);
        }

        DailyScrollHelper.bindScrollBackground(binding.packList,binding.titleBar);
    }


    private void loadMore() {
        loadPacks(packId, false);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * create marks the first page: it shows the progress bar, takes the title from the server and
     * closes the screen when empty. Later pages from loadMore skip all of that and are only
     * appended.
     */
    private void loadPacks(String packId, boolean create) {
        if (create) {
            binding.progressBar.setVisibility(View.VISIBLE);
        }
        ApiService.service.getArtistPacks(packId, loadedCount, 20)
                .compose(RxTransformers.unwrapData())
                .subscribe(new HintsCallback() {

                    @Override
                    public void onNext(Object o) {
                        onPackListLoaded((ArtistPackList) o);
                    }

                    public void onPackListLoaded(ArtistPackList list) {
                        if (create) {
                            // An empty first page closes the screen instead of showing an empty
                            // list.
                            if (list.artistPackList == null || list.artistPackList.isEmpty()) {
                                finishWithResult();
                                return;
                            }
                            binding.progressBar.setVisibility(View.GONE);
                            title = list.name;
                            binding.titleView.setText(title);
                        }
                        // For a later page, an empty or missing result only clears the list's
                        // loading-more state; loadedCount is left unchanged, so a later request
                        // uses the same offset.
                        if (list == null || list.artistPackList == null || list.artistPackList.isEmpty()) {
                            binding.packList.setLoadingMore(false);
                            return;
                        }
                        // The offset advances before the items are shown, so the next loadMore
                        // asks for the following page: after 20 items from offset 0, the next
                        // request starts at 20.
                        loadedCount += list.artistPackList.size();
                        showArtists(list.artistPackList, create);
                    }

                    @Override
                    protected void onError(String error) {
                        super.onError(error);
                        binding.packList.setLoadingMore(false);
                        // Only a failed first page closes the screen; a failed later page keeps
                        // what is already shown.
                        if (create) {
                            finishWithResult();
                        }
                    }
                });
    }

    /**
     * Wraps each artist in an ArtistItem that shares this screen's packId and appends the batch to
     * the list. A null list adds nothing, and addItems is told whether the batch is non-empty.
     */
    private void showArtists(List<ArtistBean> dataList, boolean isStart) {
        if (dataList == null) {
            return;
        }


        List<BindingItem> items = new ArrayList<>();
        for (ArtistBean artistBean : dataList) {
            items.add(new ArtistItem(packId, artistBean, this));
        }

        binding.packList.addItems(items, items.size() > 0);

    }

    /**
     * Result code 3 reaches a caller that used startActivityForResult, telling it that the
     * link-started load gave nothing to show.
     */
    private void finishWithResult() {
        setResult(3);
        finish();
    }
}
