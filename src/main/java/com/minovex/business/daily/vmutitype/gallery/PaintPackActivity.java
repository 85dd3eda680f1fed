/*
 * Shows one pack's paint groups. The first page and the pack details come from the launching
 * Intent, and further pages of 20 are fetched from the server as the list scrolls. start stores
 * the arguments as extras, onLaunched reads them back, and reapplyImmersiveMode wires the views
 * and binds any initial list. packCount counts the loaded entries and is the offset for each next
 * request. When the screen is opened from a link with no data, the first fetch fills the list and
 * sets the title; if that fetch is empty or fails, the screen closes with result code 3.
 */
package com.minovex.business.daily.vmutitype.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.debug.log.Logger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.daily.vmutitype.entity.GroupPaintBean;
import com.minovex.business.daily.vmutitype.entity.PaintGroupPackList;
import com.minovex.business.daily.vmutitype.util.DailyScrollHelper;
import com.minovex.common.base.BaseActivity;
import com.minovex.databinding.PackListBaseBinding;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.HintsCallback;
import com.minovex.net.retrofit.RxTransformers;
import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.List;

public class PaintPackActivity extends BaseActivity {

    private PackListBaseBinding binding;
    private List<GroupPaintBean> packList;
    private String packId;
    private String title;
    private int packCount;
    private boolean isChallenge;
    private boolean fromLink;
    private int total;

    /**
     * Link launches use startActivityForResult with request code 0x111, so the caller can receive
     * the result code 3 set by finishWithResult. Other launches need no result.
     */
    public static void start(Activity activity, String packId  , String title,
                             ArrayList<GroupPaintBean> packList, boolean isChallenge, int total, boolean fromLink) {
        Intent intent = new Intent();
        intent.setClass(activity, PaintPackActivity.class);
        intent.putExtra("id", packId);
        intent.putExtra("title", title);
        intent.putParcelableArrayListExtra("data", packList);
        intent.putExtra("is_challenge_type", isChallenge);
        intent.putExtra("fromLink", fromLink);
        intent.putExtra("total", total);
        if (fromLink) {
            activity.startActivityForResult(intent, 0x111);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_paint_pack);
        // onLaunched must run first because reapplyImmersiveMode reads packList, title and
        // fromLink from the fields it fills.
        onLaunched();
        reapplyImmersiveMode();

        PbnAnalyze.CategoryScreenTracker.showCategory(packId);
    }

    private void onLaunched() {
        Intent intent = this.getIntent();
        if (intent != null) {
            packList = intent.getParcelableArrayListExtra("data");
            packId = intent.getStringExtra("id");
            title = intent.getStringExtra("title");
            isChallenge = intent.getBooleanExtra("is_challenge_type",
                    false);
            fromLink = intent.getBooleanExtra("fromLink", false);
            total = intent.getIntExtra("total", 0);
        }
    }

    private void reapplyImmersiveMode() {
        binding.packList.setLayoutManager(new LinearLayoutManager(this));
        binding.packList.setLoadMoreListener(this::loadMore);
        binding.titleView.setText(title);
        binding.backButton.setOnClickListener(this::registerUiVisibilityListener);
        // The initial list size becomes the paging offset; for example, 20 preloaded entries make
        // the first loadMore request start at 20.
        packCount = packList == null ? 0 : packList.size();
        bindData(packList);
        DailyScrollHelper.bindScrollBackground(binding.packList, binding.titleBar);

        // Opened from a link without data: fetch the first page
        if (fromLink && packCount == 0) {
            loadPackList(true);
        }
    }

    private void loadMore() {
        loadPackList(false);
    }

    private void registerUiVisibilityListener(View v) {
        onBackPressed();
    }

    private void loadPackList(boolean showLoading) {
        if (showLoading) {
            binding.progressBar.setVisibility(View.VISIBLE);
        }
        // Asks for up to 20 entries after the packCount already shown; bindData compares pages
        // against the same 20.
        ApiService.service.getPaintGroupPacks(packId, packCount, 20)
                .compose(RxTransformers.unwrapData())
                .subscribe(new HintsCallback() {
                    @Override
                    public void onNext(Object paintGroupPackList) {
                        handleResult((PaintGroupPackList) paintGroupPackList);
                    }

                    public void handleResult(PaintGroupPackList result) {
                        // Only the first request of a link launch, the one that shows the progress
                        // bar, sets the title from the server and closes the screen when no groups
                        // come back. Later pages skip this step.
                        if (showLoading && fromLink) {
                            binding.progressBar.setVisibility(View.GONE);
                            binding.titleView.setText(result.name);
                            if (result.paintGroupPackList == null || result.paintGroupPackList.isEmpty()) {
                                finishWithResult();
                                return;
                            }
                        }
                        // An empty page ends paging. Otherwise packCount grows by the page size
                        // before the items are appended, so the next request starts after them.
                        if(result == null || result.paintGroupPackList == null || result.paintGroupPackList.isEmpty()){
                            binding.packList.setLoadingMore(false);
                        } else {
                            packCount += result.paintGroupPackList.size();
                            bindData(result.paintGroupPackList);
                        }
                    }

                    @Override
                    protected void onError(String message) {
                        super.onError(message);
                        binding.packList.setLoadingMore(false);
                        // A failed first fetch on a link launch leaves nothing to show, so the
                        // screen closes with the same result as an empty one.
                        if (fromLink && showLoading) {
                            finishWithResult();
                        }
                    }
                });
    }

    private void finishWithResult() {
        setResult(3);
        finish();
    }

    /**
     * Wraps each bean in a PaintPackItem that shares this screen's packId and challenge flag,
     * appends the items, then decides whether more pages can exist. A null list adds nothing and
     * leaves paging unchanged.
     */
    private void bindData(List<GroupPaintBean> list) {
        if(list == null){
            return;
        }
        List itemList = new ArrayList<>();
        for (GroupPaintBean groupPaintBean : list) {
            itemList.add(new PaintPackItem(packId, groupPaintBean, this, isChallenge));
        }
        binding.packList.addItems(itemList, itemList.size()>0);
        Logger.e("bindData", itemList.size());
        // Paging stops when this list alone matches a positive total, such as 30 passed in and 30
        // received. It also stops when a link launch gets a short page, such as 12 entries against
        // the page size of 20.
        if ((total > 0 && list.size() == total) || (fromLink && list.size() < 20)) {
            binding.packList.setLoadingMore(false);
        }
    }
}
