/*
 * Shows the four pieces of a daily jigsaw pack in a two-column grid when some are unfinished, and
 * lets the user open one to keep colouring. onCreate reads a JigsawStateEnvelope from the "data"
 * extra and closes the page unless it has a jigsaw id, exactly four proxies and at least one piece
 * not at artifact state 2. Each grid item's launch callback stamps an unlock record on its piece,
 * writes the piece's index back into the envelope and attaches the envelope to the launch intent
 * as "jigsaw_state", then closes this page once the launch happens. The selected view opens the
 * first unfinished piece, and back leaves through exitWithAd.
 */
package com.minovex.business.daily.jgs;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.ads.InterstitialAd2;
import com.minovex.business.color.draw.interstitial.InterAdBase;
import com.minovex.business.daily.jgs.unfinished.JigsawUnfinishedItem;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.pay.PayConfig;
import com.minovex.common.adapter.BindingAdapter;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.image.ColorDrawLauncher;
import com.minovex.common.image.EmptyLaunchCallback;
import com.minovex.common.image.ImageInfo;
import com.minovex.common.image.ImageItem;
import com.minovex.common.image.WorkListController;
import com.minovex.common.share.TextureSizeUtils;
import com.minovex.data.db.entities.UnlockRecordEntity;
import com.minovex.databinding.ActivityJigsawUnfinishedBinding;
import com.minovex.databinding.ItemJigsawUnfinishedBinding;
import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日拼图如果拼图包中存在部分图片没有完成，跳到此界面可以进入未完成的图片继续
 * 涉及到的布局： activity_jigsaw_unfinished
 * 依赖的数据：
 * 1。拼图包id
 * 2。该拼图包所有图片对应的数据实体（有完成状态等信息）
 */
public class JigsawUnfinishedActivity extends BaseActivity {
    /**
     * Assigned only after validation passes, so it is null on every early-finish path.
     */
    private ActivityJigsawUnfinishedBinding binding;
    private ImgEntityAccessProxy[] imgProxies;
    private String jigsawId;
    //最近点击的图片下标
    private int selectedIndex;

    private long lastClickTime = 0;
    /**
     * Items are added in imgProxies order, so an adapter position equals the proxy index.
     */
    private final BindingAdapter packAdapter = new BindingAdapter();
    /**
     * Pending work is cancelled in onDestroy.
     */
    private final ColorDrawLauncher cacheHelper = new ColorDrawLauncher();
    private final WorkListController layoutAnimator = new WorkListController();
    /**
     * This same instance is mutated and passed on to the launched piece.
     */
    private JigsawStateEnvelope envelope;

    /**
     * The "data" key must match the one onCreate reads.
     */
    public static void start(Activity activity, JigsawStateEnvelope envelope) {
        Intent intent = new Intent(activity, JigsawUnfinishedActivity.class);
        intent.putExtra("data", envelope);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // called before any check closes the page, as an activity must
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            envelope = intent.getParcelableExtra("data");
        }
        if (envelope == null) {
            finish();
            return;
        }
        imgProxies = envelope.imgProxies;
        jigsawId = envelope.jigsawId;
        // The modulo keeps a stored index in 0..3 for non-negative values; for example, 5 becomes
        // 1. A negative value stays negative, and playSelectedAnimation's range check then skips
        // it.
        selectedIndex = envelope.selectedIndex % 4;

        if (TextUtils.isEmpty(jigsawId)) {
            Log.e("DailyJigsawUnfinished", "onCreate invalid jigsawId!!!");
            finish();
            return;
        }

        // Later code indexes slots 0 to 3 directly, so any other length is rejected here.
        if (imgProxies == null || imgProxies.length != 4) {
            Log.e("DailyJigsawUnfinished", "onCreate invalid data!!!");
            finish();
            return;
        }

        // Artifact state 2 is what this screen counts as finished.
        int finishSize = countFinished();
        if (finishSize == 4) {
            //如果都完成了直接用关闭页面，不需要跳到本页面
            Log.e("DailyJigsawUnfinished", "onCreate all finished!!!");
            finish();
            return;
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_jigsaw_unfinished);
        setupPackList(finishSize);
        PbnAnalyze.jigsawGuide.showGuide("pack_" + jigsawId);
    }

    @Override
    protected void onDestroy() {
        cacheHelper.cancelPending();
        layoutAnimator.stop();
        super.onDestroy();
    }

    private void setupPackList(int finishSize) {
        binding.backButton.setOnClickListener(this::onBackClick);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        binding.packList.setLayoutManager(layoutManager);
        binding.packList.setAdapter(packAdapter);
        // The same inset is applied on all four sides, so the gap between neighbouring cells is
        // twice the offset.
        final int offset = getResources().getDimensionPixelOffset(R.dimen.s4);
        binding.packList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(offset, offset, offset, offset);
            }
        });

        int requestSize = TextureSizeUtils.getTextureSize(this);
        List<BindingAdapter.AdapterItem> items = new ArrayList<>(4);
        for (ImgEntityAccessProxy proxy : imgProxies) {
            items.add(new JigsawUnfinishedItem(this, cacheHelper, ImageInfo.fromProxy(proxy), requestSize, 8, new EmptyLaunchCallback() {
                @Override
                public void onIntentPrepared(Intent intent, String id) {
                    // This maps the launched image id back to its slot. If the id is not found, it
                    // returns early, and the intent goes out without "jigsaw_state".
                    int pos = -1;
                    for (int i = 0; i < 4; i++) {
                        if (imgProxies[i].getId().equals(id)) {
                            pos = i;
                            break;
                        }
                    }

                    if (pos == -1) {
                        return;
                    }

                    ImgEntityAccessProxy proxy = imgProxies[pos];
                    //点开准备执行到UI
                    UnlockRecordEntity entity = new UnlockRecordEntity();
                    entity.setId(proxy.getId());
                    entity.setUnlockTime(System.currentTimeMillis());
                    proxy.setUnlockRecordEntity(entity);

                    //保存下标，下次回来使用
                    envelope.selectedIndex = pos;
                    intent.putExtra("jigsaw_state", envelope);
                }

                @Override
                public void onLaunched() {
                    finish();
                }
            }));
        }
        packAdapter.addItems(items);


        // For example, one finished piece shows as "1/4".
        binding.progressText.setText(getString(R.string.finished_jigsaw_count, finishSize + "/" + 4));
        layoutAnimator.setup(this, binding.packList, packAdapter, true, JigsawUnfinishedActivity::canExit, null);

        bindSelectedItem();
        playSelectedAnimation();
    }

    private static boolean canExit() {
        return true;
    }

    private void onBackClick(View view) {
        PbnAnalyze.jigsawGuide.closeGuide("pack_" + jigsawId);
        exitWithAd();
    }

    /**
     * The first proxy not at state 2 is chosen, not selectedIndex. With states [2, 0, 2, 0],
     * position 1 is picked.
     */
    private void bindSelectedItem() {
        int pos = -1;
        for (int i = 0, length = imgProxies.length; i < length; i++) {
            if (imgProxies[i].getArtifactState() != 2) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            ImageItem imageItem = (ImageItem) packAdapter.getItem(pos);
            // Inaccessible pieces show the unlock hint, but the click listener is still set.
            if (!imageItem.data.accessible) {
                binding.unlockHint.setVisibility(View.VISIBLE);
            }
            int index = pos;
            // pos is copied to an effectively final variable so the lambda can capture it.
            binding.selectedView.setOnClickListener(v -> onPieceClicked(imageItem, index, v));
        } else {
            //这个情况理论上不会命中
            finish();
        }
    }

    private void onPieceClicked(ImageItem item, int pos, View v) {
        long currentTimeMillis = System.currentTimeMillis();
        // Clicks within 1000 ms of the last accepted click are ignored. Taps at 0, 600 and 1200
        // ms: the second is dropped and the third is accepted, because lastClickTime only moves on
        // accepted clicks.
        if ((currentTimeMillis - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = currentTimeMillis;

        // This local binding shadows the activity's field and refers to the item's own layout.
        ItemJigsawUnfinishedBinding binding = (ItemJigsawUnfinishedBinding) item.getBinding();
        item.showPicture(binding, pos, binding.image);
        PbnAnalyze.jigsawGuide.clickNext("pack_" + jigsawId);
    }

    private int countFinished() {
        int finishSize = 0;
        for (ImgEntityAccessProxy proxy : imgProxies) {
            if (proxy.getArtifactState() == 2) {
                finishSize++;
            }
        }
        return finishSize;
    }

    private void playSelectedAnimation() {
        // Waits for a layout pass so the item views exist. The listener removes itself after the
        // first call, so the highlight plays once.
        binding.packList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (selectedIndex >= 0 && selectedIndex < packAdapter.getItemCount()) {
                    BindingAdapter.AdapterItem adapterItem = packAdapter.getItem(selectedIndex);
                    if (adapterItem instanceof JigsawUnfinishedItem) {
                        Animator animator = WorkListController.createSplashLightAnimator(((JigsawUnfinishedItem) adapterItem).getRootView());
                        if (animator != null) {
                            animator.start();
                        }
                    }
                }
                binding.packList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Unpaid users who may see an ad get an interstitial and the page closes when it is dismissed.
     * If showInterstitial returns false, or no ad applies, the page closes at once.
     */
    private void exitWithAd() {
        if (!PayConfig.isPaid() && InterAdBase.canShowInterAd()) {
            if (!InterstitialAd2.showInterstitial(this, "inter01", "exit_coloring_page", new InterstitialAd2.InterstitialListener() {
                @Override
                public void onDismissed() {
                    finish();
                }

                @Override
                public void onShown() {

                }
            })) {
                finish();
            }
        } else {
            finish();
        }
    }
}
