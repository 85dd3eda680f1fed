/*
 * Hosts one activity pack screen. It fetches the pack for the given item and pack ids and turns
 * each level into either a grid of pictures or a list of four-slot jigsaws. It then picks the
 * level to resume from and renders a header, one row per level and a footer in a single
 * RecyclerView adapter. Taps go through ColorDrawLauncher with callbacks that log events; for
 * jigsaws they also attach the jigsaw state to the launch intent. Progress comes back through the
 * reveal callback, which feeds LevelProgress and the reveal animations. The pack id, card size,
 * backgrounds and summary go into ActivitiesRuntime static fields, and onDestroy resets them.
 */
package com.minovex.business.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.transition.Transition;
import com.minovex.ImageLoader;
import com.minovex.analyze.AnalyzeEvents;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.activities.adapter.ActivitiesChallengeItem;
import com.minovex.business.activities.adapter.ActivitiesFooterItem;
import com.minovex.business.activities.adapter.ActivitiesGridItem;
import com.minovex.business.activities.adapter.ActivitiesHeaderItem;
import com.minovex.business.activities.adapter.ActivitiesJgsItem;
import com.minovex.business.activities.entities.ActivitiesEntity;
import com.minovex.business.color.draw.InterstitialFlowManager;
import com.minovex.business.daily.jgs.BusinessJgsBean;
import com.minovex.business.daily.jgs.DailyJgsViewHolder;
import com.minovex.business.daily.jgs.DailyJigsawAdapter;
import com.minovex.business.daily.jgs.JigsawFinalActivity;
import com.minovex.business.daily.jgs.JigsawStateEnvelope;
import com.minovex.business.daily.vmutitype.util.DailyArtifactHelper;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.cloud.user.UserStateListener;
import com.minovex.common.adapter.BindingAdapter;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.common.adapter.item.ErrorItem;
import com.minovex.common.adapter.item.LoadingItem;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.image.ColorDrawLauncher;
import com.minovex.common.image.EmptyLaunchCallback;
import com.minovex.common.image.ImageInfo;
import com.minovex.common.image.ImageItem;
import com.minovex.common.share.TextureSizeUtils;
import com.minovex.common.widget.UnSlidableRecyclerView;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.UnlockRecordEntity;
import com.minovex.library.base.DisplayUtils;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.RxTransformers;
import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FlexibleActivitiesActivity extends BaseActivity implements WorkSyncListener.ItemRevealCallback, DailyJigsawAdapter.OnItemActionListener {
    private BindingAdapter adapter = new BindingAdapter();
    private ActivitiesHeaderItem activitiesAdapter;
    private ActivitiesFooterItem footerItem;
    private ErrorItem errorItem;
    private UnSlidableRecyclerView recyclerView;
    private ActivityAnimationController listController;
    /**
     * 绘画部分管理
     */
    private ColorDrawLauncher cardHelper = new ColorDrawLauncher();
    /**
     * One pool shared by the inner lists of every grid and jigsaw row, passed into each row item.
     */
    private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    private WorkSyncListener stateHolder = new WorkSyncListener();
    private String activitiesId;
    private String itemId;
    private boolean fromLink;
    private UserStateListener userSync;
    /**
     * Stays -1 until a picture or jigsaw is tapped. Analytics event names use this value + 1, so
     * before any tap the level part is 0.
     */
    private int currentLevelIndex = -1;
    /**
     * Set in buildAdapterItems to levelSize - 1 and handed to LevelProgress on every reveal.
     */
    private int lastLevelIndex;
    private BroadcastReceiver noAdReceiver;
    private LocalBroadcastManager localBroadcastManager;



    public static void start(Context context, String itemId, String activitiesId, boolean fromLink) {
        Intent intent = new Intent(context, FlexibleActivitiesActivity.class);
        intent.putExtra("activities_id", activitiesId);
        intent.putExtra("id", itemId);
        intent.putExtra("from_link", fromLink);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A link launch from an Activity asks for a result. finishWithResult later returns result
        // code 3 when the pack is empty or, for link launches, when loading fails.
        if (fromLink) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 273);
            } else {
                context.startActivity(intent);
            }
        } else {
            context.startActivity(intent);
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flexible_activities);
        activitiesId = getIntent().getStringExtra("activities_id");
        // The pack id is published before loading so the summary screen and its trackers can read
        // it.
        ActivitiesRuntime.activitiesId = activitiesId;
        itemId = getIntent().getStringExtra("id");
        if (getIntent() != null) {
            fromLink = getIntent().getBooleanExtra("from_link", false);
        }
        // initViews must come first: loading later draws into recyclerView through loadBackground,
        // and reveal needs listController.
        initViews();
        loadActivities();
        setupUserAndReceivers();
        PbnAnalyze.packActivityTracker.showPack(activitiesId);
        ActivitiesRuntime.started = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Jigsaw rows stop their own listening before the shared helpers are stopped.
        if (adapter != null && adapter.getItems() != null) {
            for (BindingAdapter.AdapterItem item : adapter.getItems()) {
                if (item instanceof ActivitiesJgsItem) {
                    ((ActivitiesJgsItem) item).stopListening();
                }
            }
        }
        cardHelper.cancelPending();
        stateHolder.stop();
        listController.cancelAnimations();
        if (userSync != null) {
            userSync.stop();
        }
        if (noAdReceiver != null) {
            localBroadcastManager.unregisterReceiver(noAdReceiver);
        }
        // Clears the context registered in setupUserAndReceivers and resets the shared runtime
        // fields for the next pack.
        InterstitialFlowManager.getInstance().setContextData(null);
        ActivitiesRuntime.reset();
    }

    @Override
    public void onPieceClicked(DailyJgsViewHolder vh, BusinessJgsBean bean, int index) {
        // The tapped slot's proxy, image view and view-holder tag go to the launcher.
        // JigsawStateCallback carries the bean and slot into the launch intent, and the last
        // lambda marks the piece unlocked when the launcher calls it.
        ImgEntityAccessProxy entity = bean.pieces[index];

        ImageView imageView = vh.itemViews.itemViews[index].image;
        Object tag = vh.getTag(index);
        cardHelper.launch(this,
                entity.getId(),
                entity.getArtifactUrl(),
                entity.accessible(),
                entity.getTypeInt(),
                entity.getBgMusic(),
                entity.getSizeTypeInt(),
                entity.isGradient(),
                8,
                entity.getQuotes(),
                entity.getBg_title(),
                entity.getBg_description(),
                tag,
                imageView,
                new JigsawStateCallback(bean, index),
                () -> markUnlocked(entity)
        );
    }

    /**
     * Attaches a fresh unlock record, stamped with the current time, to the proxy in memory so
     * later checks on it see it as unlocked.
     */
    private static void markUnlocked(ImgEntityAccessProxy img) {
        UnlockRecordEntity entity = new UnlockRecordEntity();
        entity.setId(img.getId());
        entity.setUnlockTime(System.currentTimeMillis());
        img.setUnlockRecordEntity(entity);
    }

    @Override
    public void onItemOpened(DailyJgsViewHolder vh, BusinessJgsBean bean) {
        // Opening requires every piece to be ready. Only the first four slots are copied, matching
        // the four-slot arrays built in transformLevels.
        if (!bean.allPiecesReady()) return;

        ImgEntity[] entities = new ImgEntity[4];

        for (int i = 0; i < 4; i++) {
            entities[i] = bean.pieces[i];
        }

        JigsawFinalActivity.start(this, bean.packId, bean.position, entities);

        PbnAnalyze.categoryScreenTracker.clickJigsawComplete(bean.packId);
    }

    @Override
    public void reveal(View itemView, int position, boolean shown, int progress, int artifactState) {
        // Progress is recorded in LevelProgress before the animation plays; both work on the same
        // adapter.
        LevelProgress.onPicFinished(activitiesId, adapter, shown, progress, artifactState, position, lastLevelIndex);
        listController.playReveal(adapter, itemView, shown, progress, artifactState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listController != null) {
            listController.onResume();
        }
        if (activitiesAdapter != null) {
            activitiesAdapter.onHostResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (activitiesAdapter != null) {
            // The header is released on pause and re-attached through onHostResume in onResume.
            activitiesAdapter.release();
        }
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        recyclerView = (UnSlidableRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setEnable(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Card width is half of what remains after subtracting the s51 dimension. For example, a
        // 1080px screen with s51 at 150px gives (1080 - 150) / 2 = 465px.
        ActivitiesRuntime.cardSize = (DisplayUtils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.s51)) / 2;
        // This activity serves as both the context and the reveal callback for stateHolder.
        stateHolder.start(this, adapter, this);
        // isPageReady lets the controller play animations only while the page is resumed.
        listController = new ActivityAnimationController(this, recyclerView, this::isPageReady);
    }

    private void onBackClicked(View view) {
        finish();
    }


    /**
     * 是否页面可用的（可以播放动画）
     */
    private boolean isPageReady() {
        return resumed;
    }

    private void setupUserAndReceivers() {
        // Both user-change overloads reload the whole pack; a failed user change is ignored.
        userSync = new UserStateListener(this) {
            @Override
            protected void onUserChanged() {
                loadActivities();
            }

            @Override
            protected void onUserChanged(String s) {
                loadActivities();
            }

            @Override
            protected void onUserFailed() {
            }
        };
        userSync.start();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("renewStepOkey");
        intentFilter.addAction("no_ad_state_change");
        noAdReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("no_ad_state_change".equals(intent.getAction())) {
                    // The pay flag is refreshed before notifyDataSetChanged so the rebound rows
                    // read the new value.
                    ImageItem.refreshPayFlag();
                    adapter.notifyDataSetChanged();
                }
            }
        };
        localBroadcastManager.registerReceiver(noAdReceiver, intentFilter);
        InterstitialFlowManager.getInstance().setContextData(this);
    }


    private void loadActivities() {
        // A loading placeholder is shown until showList or showError replaces the adapter
        // contents.
        adapter.clearItems();
        adapter.addItem(new LoadingItem());
        adapter.notifyDataSetChanged();

        // transformLevels must run before prepareLevels because the resume-index scan and the row
        // builders read only the transformed lists.
        disposables.add(
                ApiService.service.getActivityPack(itemId, activitiesId)
                        .compose(RxTransformers.unwrapData())
                        .map(this::transformLevels)
                        .map(this::prepareLevels)
                        .subscribe(
                                (list) -> showList(list),
                                (error) -> showError(error)
                        )
        );
    }

    /**
     * An empty pack posts finishWithResult to the main looper and returns an empty list, so
     * showList just clears the adapter. Otherwise it writes the runtime fields read by the summary
     * screen, then computes the resume level and builds the rows.
     */
    private List prepareLevels(ActivitiesEntity entity) throws Exception {
        if (entity == null || entity.levelList == null || entity.levelList.isEmpty()) {
            // 数据为空时直接结束页面
            new Handler(Looper.getMainLooper()).post(() -> finishWithResult());
            return new LinkedList();
        }
        String labelPic = null;
        if (entity.UIData != null) {
            loadBackground(entity.UIData.middleBG);
            labelPic = entity.UIData.labelPic;
            ActivitiesRuntime.topBG = entity.UIData.topBG;
            ActivitiesRuntime.bottomBG = entity.UIData.bottomBG;
        }
        ActivitiesRuntime.labelPic = labelPic;
        ActivitiesRuntime.summary = entity.summary;
        int resumeIndex = computeResumeIndex(entity.levelList);
        return buildAdapterItems(entity, resumeIndex, labelPic);
    }

    private void showList(List list) throws Exception {
        adapter.clearItems();
        adapter.addItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * A link launch finishes with a result instead of showing a retry row. The error item is
     * created once and reused across retries.
     */
    private void showError(Throwable error) throws Exception {
        if (fromLink) {
            finishWithResult();
            return;
        }
        adapter.clearItems();
        if (errorItem == null) {
            errorItem = new ErrorItem(this::onRetryClicked);
        }
        adapter.addItem(errorItem);
        adapter.notifyDataSetChanged();
    }

    private void onRetryClicked(View view) {
        loadActivities();
    }

    private void finishWithResult() {
        setResult(3);
        finish();
    }


    private ActivitiesEntity transformLevels(ActivitiesEntity entity) {
        // levelIndex is 1-based. For pack "abc", a jigsaw at the second level gets packId
        // "pack_abc_2", with position counting beans from 0. Levels of any other type keep both
        // transformed lists null and get no row later.
        int levelIndex = 0;
        for (ActivitiesEntity.LevelInfo info : entity.levelList) {
            levelIndex++;
            switch (info.type) {
                case "normal":
                    info.transformedPaintList = DailyArtifactHelper.updateEntityArtifacts(info.paintList);
                    break;
                case "jigsaw":
                    if (info.jigsawList == null) break;
                    List<BusinessJgsBean> pieces = new ArrayList<>();
                    for (int i = 0; i < info.jigsawList.size(); i++) {
                        ActivitiesEntity.JigsawBean jigsaw = info.jigsawList.get(i);
                        List<ImgEntityAccessProxy> updatedEntities = DailyArtifactHelper.updateEntityArtifacts(jigsaw.paintList);
                        BusinessJgsBean bean = new BusinessJgsBean();
                        bean.packId = "pack_" + activitiesId + '_' + levelIndex;
                        bean.position = i;
                        // Each bean gets four slots, matching the fixed four-slot copy in
                        // onItemOpened.
                        ImgEntityAccessProxy[] array = new ImgEntityAccessProxy[4];
                        updatedEntities.toArray(array);
                        bean.pieces = array;
                        pieces.add(bean);
                    }
                    info.transformedJigsawList = pieces;
                    break;
            }
        }
        return entity;
    }

    /**
     * 断点续玩功能
     * 1.最后一个未通关关卡
     * 2.最后一个通关关卡的后一个关卡
     *
     * @return index of level
     */
    private int computeResumeIndex(List<ActivitiesEntity.LevelInfo> list) {
        // A level index kept in ActivitiesRuntime is saved first, so the scan is compared against
        // it too.
        if (ActivitiesRuntime.curLevelIndex >= 0) {
            LevelProgress.setCurLevel(activitiesId, ActivitiesRuntime.curLevelIndex);
        }
        int result = 0;
        for (int i = 0, size = list.size(); i < size; i++) {
            ActivitiesEntity.LevelInfo level = list.get(i);
            if (level.transformedPaintList != null) {
                if (allUnlocked(level.transformedPaintList)) {
                    continue;
                }
                result = i;
                if (allCompleted(level.transformedPaintList)) {
                    result = i + 1;
                }
            } else if (level.transformedJigsawList != null) {
                if (allJigsawLocked(level.transformedJigsawList)) {
                    continue;
                }
                result = i;
                if (allJigsawFinished(level.transformedJigsawList)) {
                    result = i + 1;
                }
            }
        }
        int localResult = LevelProgress.getCurLevel(activitiesId);
        if (result > localResult) {
            localResult = result;
            LevelProgress.setCurLevel(activitiesId, result);
        }
        return localResult;
    }


    /**
     * Rows are the header first, one row per picture or jigsaw level in order, and the footer
     * last. Levels with neither list add no row.
     */
    private ArrayList<BindingItem> buildAdapterItems(ActivitiesEntity entity, int resumeIndex, String labelPic) {
        ArrayList<BindingItem> items = new ArrayList<>();
        activitiesAdapter = new ActivitiesHeaderItem(entity);
        items.add(activitiesAdapter);
        List<ActivitiesEntity.LevelInfo> levels = entity.levelList;
        int levelSize = levels.size();
        int textureSize = TextureSizeUtils.getTextureSize(this);
        for (int i = 0; i < levelSize; i++) {
            ActivitiesEntity.LevelInfo level = levels.get(i);
            final int levelPos = i;
            if (level.transformedPaintList != null) {
                List<ImgEntityAccessProxy> paintList = level.transformedPaintList;
                ArrayList<ActivitiesChallengeItem> challengeItems = new ArrayList<>();
                for (ImgEntityAccessProxy paint : paintList) {
                    // Each card records the tapped level after the normal showPicture runs, and
                    // logs it 1-based.
                    challengeItems.add(new ActivitiesChallengeItem(this, cardHelper, ImageInfo.fromProxy(paint), textureSize, 4, new DailyAnalyticsCallback(), labelPic) {
                        @Override
                        public void showPicture(ViewDataBinding binding, int pos, ImageView v) {
                            super.showPicture(binding, pos, v);
                            PbnAnalyze.packActivityTracker.clickPic(activitiesId, levelPos + 1);
                            currentLevelIndex = levelPos;
                        }
                    });
                }
                // The row's unlock count goes through clampUnlockCount, and the last level is
                // flagged so the row can tell.
                items.add(new ActivitiesGridItem(challengeItems, level.levelTitle, level.levelName, levelPos, i == levelSize - 1, viewPool, clampUnlockCount(level.unlockCount), activitiesId, labelPic));
            } else if (level.transformedJigsawList != null) {
                items.add(new ActivitiesJgsItem(level.transformedJigsawList,
                        level.levelTitle,
                        level.levelName,
                        i,
                        i == levelSize - 1,
                        new DailyJigsawAdapter.OnItemActionListener() {
                            @Override
                            public void onPieceClicked(DailyJgsViewHolder vh, BusinessJgsBean bean, int pos) {
                                // Delegates to this activity's own handler, then logs the tap and
                                // records the level.
                                FlexibleActivitiesActivity.this.onPieceClicked(vh, bean, pos);
                                PbnAnalyze.packActivityTracker.clickPic(activitiesId, levelPos);
                                currentLevelIndex = levelPos;
                            }

                            @Override
                            public void onItemOpened(DailyJgsViewHolder vh, BusinessJgsBean bean) {
                                FlexibleActivitiesActivity.this.onItemOpened(vh, bean);
                                PbnAnalyze.packActivityTracker.clickPic(activitiesId, levelPos);
                                currentLevelIndex = levelPos;
                            }
                        },
                        viewPool,
                        clampUnlockCount(level.unlockCount),
                        activitiesId,
                        labelPic
                ));

            }
        }
        lastLevelIndex = levelSize - 1;
        footerItem = new ActivitiesFooterItem(entity, activitiesId, lastLevelIndex);
        items.add(footerItem);
        return items;
    }

    private void loadBackground(String url) {
        // The Glide target is bound to recyclerView. On success the image becomes the list
        // background; clearing or failure leaves the current background unchanged.
        ImageLoader.with(this).load(url).into(new com.bumptech.glide.request.target.CustomViewTarget<View, Drawable>(recyclerView) {
            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                recyclerView.setBackground(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {

            }
        });
    }

    private boolean allUnlocked(List<ImgEntityAccessProxy> imgs) {
        for (ImgEntityAccessProxy img : imgs) {
            // This is the same test allLocked applies to jigsaw pieces: any started image, or one
            // in state 2, means the level is not skipped.
            if (img.getProgress() >= 0 || img.getArtifactState() == 2) {
                return false;
            }
        }
        return true;
    }

    private boolean allCompleted(List<ImgEntityAccessProxy> imgs) {
        for (ImgEntityAccessProxy img : imgs) {
            // This is the same test allFinished applies: every image needs progress of at least
            // 1000 or state 2.
            if (img.getProgress() < 1000 && img.getArtifactState() != 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * A jigsaw level is skipped only if every piece of every bean passes allLocked.
     */
    private boolean allJigsawLocked(List<BusinessJgsBean> jigsawList) {
        for (BusinessJgsBean jigsaw : jigsawList) {
            if (!allLocked(jigsaw.pieces)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A jigsaw level moves the resume point past itself only if every piece of every bean passes
     * allFinished.
     */
    private boolean allJigsawFinished(List<BusinessJgsBean> jigsawList) {
        for (BusinessJgsBean jigsaw : jigsawList) {
            if (!allFinished(jigsaw.pieces)) {
                return false;
            }
        }
        return true;
    }

    private boolean allLocked(ImgEntityAccessProxy[] imgs) {
        for (ImgEntityAccessProxy img : imgs) {
            if (img.getProgress() >= 0 || img.getArtifactState() == 2) {
                return false;
            }
        }
        return true;
    }

    private boolean allFinished(ImgEntityAccessProxy[] imgs) {
        for (ImgEntityAccessProxy img : imgs) {
            if (img.getProgress() < 1000 && img.getArtifactState() != 2) {
                return false;
            }
        }
        return true;
    }


    private int clampUnlockCount(int count) {
        // Examples: 0 or -5 become 999, while 3 stays 3.
        return count <= 0 ? 999 : count;
    }


    /**
     * Logs "daily_<pack id>_<currentLevelIndex + 1>". For example, pack "abc" with
     * currentLevelIndex 1 gives "daily_abc_2".
     */
    public class DailyAnalyticsCallback extends EmptyLaunchCallback {

        @Override
        public void onIntentPrepared(Intent intent, String from) {
            AnalyzeEvents.log(from, AnalyzeEvents.EventType.of("daily_" + activitiesId + '_' + (currentLevelIndex + 1)), (Integer) null);
        }
    }

    /**
     * Created per tap, so each launch carries the bean and slot that were tapped.
     */
    private class JigsawStateCallback extends EmptyLaunchCallback {
        BusinessJgsBean jigsawBean;
        int index;


        JigsawStateCallback(BusinessJgsBean jigsawBean, int index) {
            this.jigsawBean = jigsawBean;
            this.index = index;
        }

        @Override
        public void onIntentPrepared(Intent intent, String from) {
            JigsawStateEnvelope envelope = new JigsawStateEnvelope();
            // The coloring intent gets the bean's pieces, pack id, position (as progress) and
            // selected slot under "jigsaw_state".
            envelope.imgProxies = jigsawBean.pieces;
            envelope.jigsawId = jigsawBean.packId;
            envelope.progress = jigsawBean.position;
            envelope.selectedIndex = index;
            intent.putExtra("jigsaw_state", envelope);
            PbnAnalyze.categoryScreenTracker.clickJigsawPic(envelope.jigsawId);
            AnalyzeEvents.log(from, AnalyzeEvents.EventType.of("daily_" + activitiesId + '_' + (currentLevelIndex + 1)), (Integer) null);
        }

        @Override
        public void onPreviewIntentPrepared(Intent intent, String from) {
            // The preview intent carries the same data without progress, under "jgs".
            JigsawStateEnvelope envelope = new JigsawStateEnvelope();
            envelope.imgProxies = jigsawBean.pieces;
            envelope.jigsawId = jigsawBean.packId;
            envelope.selectedIndex = index;
            intent.putExtra("jgs", envelope);
        }

    }
}
