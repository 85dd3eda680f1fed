/*
 * Shows the finished picture after a coloring session and offers replay, sharing, downloading and
 * a way to continue. onCreate reads the intent, then either runs a shared-element transition or
 * shows the thumbnail; both paths reach showFinishResult, which wires the buttons and starts a
 * ColorImageLoadTask. When the fill view has loaded, an optional Lottie animation plays, the
 * region list is loaded on a thread, and ReplayScheduler replays the fills before the replay
 * button appears. Nearly every async callback first checks onLaunched(), and release() on destroy
 * cancels tasks and gives back the bitmap holders.
 */
package com.minovex.business.color.draw.finish;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.debug.log.DebugLog;
import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.ActionAnalytics;
import com.minovex.analyze.ColorEventLogger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.activities.ActivitiesRuntime;
import com.minovex.business.activities.ActivitiesSummaryActivity;
import com.minovex.business.ads.InterstitialAd2;
import com.minovex.business.adstat.AdShowTracker;
import com.minovex.business.current.CurrentImage;
import com.minovex.business.color.BitmapCacheHelper;
import com.minovex.business.color.draw.dialog.ColorImageLoadTask;
import com.minovex.business.color.draw.dialog.RegionListLoader;
import com.minovex.business.color.draw.guide.DrawingGuideController;
import com.minovex.business.color.draw.guide.DrawingGuideView;
import com.minovex.business.color.draw.hint.ImageSaver;
import com.minovex.business.color.draw.hint.ReplayScheduler;
import com.minovex.business.color.draw.interstitial.ExitPageInterAd;
import com.minovex.business.color.draw.lottie.CompositionLoadTask;
import com.minovex.business.color.draw.task.ColorTaskManager;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.share.ColorActivityResultHandler;
import com.minovex.business.color.share.QuotesShareController;
import com.minovex.business.color.share.QuotesShareHelper;
import com.minovex.business.color.video.VideoExporter;
import com.minovex.business.daily.jgs.JigsawStateEnvelope;
import com.minovex.business.daily.jgs.JigsawUnfinishedActivity;
import com.minovex.business.main.MainActivity;
import com.minovex.business.pay.PayConfig;
import com.minovex.business.rateus.RateUsManager;
import com.minovex.business.setting.SettingPrefs;
import com.minovex.business.videoshare.TiktokVideoShareHelper;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.data.model.source.ColorFillData;
import com.minovex.color.fill.engine.data.task.FillCompleteCallback;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.color.fill.view.gestures.GestureEvents;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.share.ImageShareTask;
import com.minovex.common.share.NumberHighlighter;
import com.minovex.common.widget.WatermarkView;
import com.minovex.data.observer.ColorImgObservable;
import com.minovex.data.repository.DataRepository;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.library.base.BitmapHolder;
import com.minovex.library.base.Prefs;
import com.minovex.library.base.TimeUtils;
import com.minovex.library.base.ToastUtils;
import com.minovex.log.AppLog;
import com.minovex.ui.dialog.ColoredPicHiddenDialog;
import com.minovex.ui.dialog.DialogTaskPool;
import com.minovex.ui.widget.QuoteTyper;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.ober.ovideo.VideoSupport;
import com.paintitfunny.colorbynumber.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class FinishColoringActivity290 extends BaseActivity implements ColorImageLoadTask.ColorImageLoadListener,
    FinishActionDialog290.ActionListener {
    private int progress = 0;
    private VideoExporter videoShareController;
    private boolean shareVideoReady;
    private QuotesShareController quotesShareController;
    private boolean backPressed;
    private String imageId;
    //点击缩略图时的bitmap
    private BitmapHolder enterTransBitmapRef;
    /**
     * Handed to the restore task in startRestoreTask, after which the activity releases and clears
     * its own holders.
     */
    private BitmapHolder originBitmapRef, coloredBitmapRef, idleBitmapRef;
    private Bitmap thumbnail;
    private boolean transitionStarted;
    private Handler mainHandler;
    private int[] animPositions;
    private String backLibrary = "";
    private boolean parseFailed;
    private RegionListLoader colorDataLoader;
    private ColorImageLoadTask colorRestoreTask;
    /**
     * Set when release() starts, so transition and record callbacks that arrive late do nothing.
     */
    private boolean releasing;
    private ReplayScheduler colorReplayer;
    private boolean replaying;
    private ImageView replayButton;
    /**
     * Set to true only after the region list has loaded in onColorDataLoaded, not when the bitmap
     * arrives; shareVideo waits on it for color type 2.
     */
    private boolean bitmapReady = false;
    //通过intent的parse标记
    private boolean intentParsed = false;
    private CompositionLoadTask animLoadTask;
    private boolean animationStarted;
    private Bitmap replayBitmap;
    private List<FillRegion> replayList;
    /**
     * Video export queued by shareVideo while the region list is still loading; onColorDataLoaded
     * runs it once and then clears it.
     */
    private Runnable pendingReplay;
    private String transitionName;
    private String preTransitionName;
    //金句
    private String quotes;
    private boolean usePdf;
    /**
     * Static, so the "one_pic_finished" broadcast goes out at most once while this class stays
     * loaded, however many times the screen is opened.
     */
    private static boolean oneFinishedBroadcastSent;
    private Dialog actionDialog;
    private DrawingGuideController guideController;
    private int fromType;
    private JigsawStateEnvelope jigsawEnvelope;
    private QuoteTyper hintView;
    private ImageSaver imageSaver;
    private ImageShareTask shareImageTask;
    private int colorType, sizeType;
    private boolean todayRecordShown;
    private boolean returnToJigsaw;
    private boolean jigsawLaunched = false;
    /**
     * Sent as the result on every exit path; finishAndExit changes it to 12 when ColorTaskManager
     * reports that it is busy.
     */
    private int exitResult = RESULT_OK;

    private PageViews binding;

    /**
     * Returns false if there is no intent or the "id" extra is empty; every other extra is
     * optional. Defaults: from_type 1, color_type and size_type -1, use_pdf false.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            AppLog.logWarning("parseIntentData Fail for no Intent", false, false);
            return false;
        }
        preTransitionName = intent.getStringExtra("pre_tranistion");
        transitionName = intent.getStringExtra("transition");
        imageId = intent.getStringExtra("id");
        quotes = intent.getStringExtra("quotes");
        usePdf = intent.getBooleanExtra("use_pdf", false);
        fromType = intent.getIntExtra("from_type", 1);
        backLibrary = intent.getStringExtra("back_library");
        jigsawEnvelope = intent.getParcelableExtra("jigsaw_env");
        colorType = intent.getIntExtra("color_type", -1);
        sizeType = intent.getIntExtra("size_type", -1);
        animPositions = intent.getIntArrayExtra("animp");
        originBitmapRef = BitmapCacheHelper.getHolder(intent.getStringExtra("origin_bitmap"));
        coloredBitmapRef = BitmapCacheHelper.getHolder(intent.getStringExtra("colored_bitmap"));
        idleBitmapRef = BitmapCacheHelper.getHolder(intent.getStringExtra("idle_bitmap"));
        // The key is built from imageId before the empty-id check below, so the lookup runs even
        // when parsing fails.
        enterTransBitmapRef = BitmapCacheHelper.getHolder("enter_trans_bitmap_" + imageId);
        //获取到了bitmap引用，计数+1
        if (enterTransBitmapRef != null) {
            enterTransBitmapRef.acquire();
        }
        // This check runs after the enter-transition holder has been acquired, so a failed parse
        // has already taken that reference.
        if (TextUtils.isEmpty(imageId)) {
            AppLog.logWarning("parseIntentData Fail for no KEY_INTENT_ID", false, false);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A failed parse still needs super.onCreate, then cancels with a toast and finishes.
        // parseFailed makes release() skip everything that needs the unset binding.
        super.onCreate(savedInstanceState);
        //解析intent，如果都没有，那么结束界面
        if (!parseIntent()) {
            parseFailed = true;
            setResult(Activity.RESULT_CANCELED);
            ToastUtils.showToastRes(R.string.pbn_err_app_already_closed);
            finish();
            return;
        }
        intentParsed = true;
        // Size type 2 loads the wallpaper layout. PageViews(true) binds its extra views, such as
        // wallpaperLayout, which stay null in the normal layout.
        if (sizeType == 2) {
            setContentView(R.layout.activity_finish_color_wallpaper_290);
            binding = new PageViews(true);
        } else {
            setContentView(R.layout.activity_finish_color_290);
            binding = new PageViews(false);
        }
        binding.bindViews(this);
        mainHandler = new Handler();
        //使用进入时缩略图
        if (enterTransBitmapRef != null) {
            thumbnail = enterTransBitmapRef.getBitmap();
            AppLog.logDebug("[BitmapRef] FinishColorActivity from replayControl thumb:" + thumbnail);
        }
        // Falls back to decoding the saved artifact file when there is no cached thumbnail or it
        // has been recycled.
        if (thumbnail == null || thumbnail.isRecycled()) {
            thumbnail = decodeThumbnail();
        }
        // The fill view is only displayed here. Touch is turned off and the image is kept inside
        // the view at centre-inside scale.
        binding.fillColorImage.setPanLimit(GestureEvents.PAN_LIMIT_INSIDE);
        binding.fillColorImage.setEnableTouch(false);
        binding.fillColorImage.setMinimumScaleType(GestureEvents.SCALE_TYPE_CENTER_INSIDE);
        binding.imageContainer.setVisibility(View.VISIBLE);
        // loadTodayRecord returns true before its text arrives, so the label is made visible now
        // and filled in later by showTodayRecord.
        if (loadTodayRecord()) {
            todayRecordShown = true;
            binding.trickText.setVisibility(View.VISIBLE);
        }
        //开始转场
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(transitionName)) {
            startSharedElementTransition();
        } else {
            showThumbnail();
        }
        //埋点
        ColorEventLogger.logFinish(imageId);
        ColorImgObservable.notifyChanged(this, imageId, 2, quotes);
    }

    private void pauseVideoShare() {
        if (videoShareController != null) {
            videoShareController.onStop();
        }
    }

    /**
     * Returns true only when a composition exists for this image. The load then runs on
     * CompositionLoadTask's executor, and the replay load starts after the animation ends, not
     * here.
     */
    private boolean tryStartAnimation() {
        LottieAnimationView lottieView = binding.lottieView;
        if (CompositionLoadTask.hasComposition(imageId)) {
            animLoadTask = new CompositionLoadTask(imageId, result -> playAnimation(lottieView, result), true);
            animLoadTask.executeOnExecutor(CompositionLoadTask.executor);
            return true;
        }
        return false;
    }

    /**
     * The first play runs once (repeat count 0). When it ends, the listener is removed and the
     * repeat count becomes infinite, so later plays from showReplayUi loop. It then starts loading
     * the region list.
     */
    private void playAnimation(LottieAnimationView view, CompositionLoadTask.CompositionResult result) {
        if (result == null) {
            return;
        }
        view.setImageAssetDelegate(result.assetDelegate);
        view.setComposition(result.composition);
        view.setRepeatCount(0);
        animationStarted = true;
        view.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.removeAllAnimatorListeners();
                view.setRepeatCount(ValueAnimator.INFINITE);
                // Loading only starts if the page is still active. Otherwise the replay data is
                // never loaded.
                if (onLaunched()) {
                    startColorLoad();
                }
            }
        });
        view.setVisibility(View.VISIBLE);
        view.playAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pause and resume do nothing once onLaunched() is false, so controllers already released
        // on back press or destroy are not touched again.
        if (!onLaunched()) {
            return;
        }
        // The replayer is resumed only if a replay was in progress, as hideReplayUi sets replaying
        // and showReplayUi clears it.
        if (replaying && colorReplayer != null) {
            colorReplayer.start();
        }
        if (guideController != null) {
            guideController.start();
        }
        if (videoShareController != null) {
            videoShareController.onResume();
        }
        if (animationStarted) {
            binding.lottieView.resumeAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!onLaunched()) {
            return;
        }
        if (replaying && colorReplayer != null) {
            colorReplayer.stop();
        }
        if (guideController != null) {
            guideController.stop();
        }
        if (videoShareController != null) {
            videoShareController.onStop();
        }
        if (animationStarted) {
            binding.lottieView.pauseAnimation();
        }
        if (hintView != null) {
            hintView.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ColorActivityResultHandler.handleResult(this, requestCode, resultCode, data);
    }

    /**
     * Sets releasing first so late callbacks stop. It returns at once after a failed parse because
     * binding was never created. It then cancels tasks, destroys controllers, returns bitmap
     * references and sends the one-time broadcast.
     */
    private void release() {
        releasing = true;
        if (parseFailed) {
            return;
        }
        //Lottie取消加载Composition
        if (animLoadTask != null) {
            animLoadTask.cancel(true);
        }
        if (shareImageTask != null) {
            shareImageTask.cancel(true);
        }
        binding.lottieView.setImageDrawable(null);

        if (!intentParsed) {
            return;
        }
        //guide释放
        if (guideController != null) {
            guideController.stop();
            guideController = null;
        }
        //普通广告释放(不是jigsaw广告)
        if (!jigsawLaunched) {
            InterstitialAd2.destroy("inter01");
        }
        //---loader和task释放
        if (colorDataLoader != null) {
            colorDataLoader.cancel();
        }
        if (colorRestoreTask != null) {
            colorRestoreTask.cancel(true);
        }
        //---重播相关释放
        if (colorReplayer != null) {
            colorReplayer.destroy();
        }
        //---分享处理器释放
        if (videoShareController != null) {
            videoShareController.destroy();
        }
        if (quotesShareController != null) {
            quotesShareController.release();
        }
        //---fill释放
        if (binding.fillColorImage != null) {
            if (colorRestoreTask != null) {
                binding.fillColorImage.setProgramReleaseCallback(this::onFillReleased);
                binding.fillColorImage.destroy();
            } else {
                binding.fillColorImage.destroy();
                AppLog.logDebug("[BitmapRef] FinishColoring fillColorImageView Release without replay!");
                releaseBitmapRefs();
            }
        }
        //---释放缩略图的ref，计数-1
        if (enterTransBitmapRef != null) {
            enterTransBitmapRef.release();
            enterTransBitmapRef = null;
        }
        //handler和task释放
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        replayBitmap = null;
        if (hintView != null) {
            hintView.stop();
        }
        sendOneFinishedBroadcast();
    }

    /**
     * Callback from the fill view after destroy(). It releases the restore task's resources and
     * any bitmap holders the activity still has.
     */
    private void onFillReleased() {
        AppLog.logDebug("[BitmapRef] FinishColoring fillColorImageView Release finished!");
        if (colorRestoreTask != null) {
            colorRestoreTask.release();
        }
        releaseBitmapRefs();
    }

    @Override
    protected void onDestroy() {
        AppLog.logDebug("[BitmapRef] FinishColoringActivity onDestroy begin");
        super.onDestroy();
        release();
        AppLog.logDebug("[BitmapRef] FinishColoringActivity onDestroy OK!");
    }

    /**
     * Each holder is released at most once because it is set to null afterwards; calling this
     * again does nothing.
     */
    private void releaseBitmapRefs() {
        if (originBitmapRef != null) {
            originBitmapRef.release();
            originBitmapRef = null;
        }
        if (coloredBitmapRef != null) {
            coloredBitmapRef.release();
            coloredBitmapRef = null;
        }
        if (idleBitmapRef != null) {
            idleBitmapRef.release();
            idleBitmapRef = null;
        }
    }

    private Bitmap decodeThumbnail() {
        return BitmapFactory.decodeFile(ArtifactFiles.getArtifactFile(imageId).getAbsolutePath());
    }

    private void showThumbnail() {
        //使用进入时缩略图
        Bitmap bmp = this.thumbnail;
        if (bmp == null || bmp.isRecycled()) {
            bmp = decodeThumbnail();
        }
        binding.thumbImage.setImageBitmap(bmp);
        showFinishResult(false);
    }

    /**
     * Unless an activity summary is pending, the user has paid, or the exit returns to the jigsaw,
     * this tries an exit interstitial. If the ad shows, finishing waits for onClosed. Otherwise it
     * finishes at once with exitResult and may open the summary or jigsaw screen next.
     */
    @Override
    public void onBackPressed() {
        backPressed = true;
        if (videoShareController != null) {
            videoShareController.destroy();
        }
        boolean adShowing;
        if (!ActivitiesRuntime.pendingSummary && !PayConfig.isPaid() && !returnToJigsaw) {
            adShowing = new ExitPageInterAd(this).showExitPageAd(new InterstitialAd2.AdListener() {
                @Override
                public void onClosed() {
                    setResult(exitResult);
                    finish();
                }

                @Override
                public void onShown() {
                    PbnAnalyze.exitInterstitial.shown(imageId);
                }
            });
        } else {
            adShowing = false;
        }
        AdShowTracker.recordShown(adShowing);
        //如果在打广告，那么这时候不进行跳转
        if (adShowing) {
            return;
        }
        setResult(exitResult);
        finish();
        overridePendingTransition(0, 0);
        // The summary screen takes priority. Its flag is cleared so it opens only once, and the
        // jigsaw return is then skipped.
        if (ActivitiesRuntime.pendingSummary) {
            ActivitiesSummaryActivity.start(this);
            ActivitiesRuntime.pendingSummary = false;
            return;
        }
        // returnToJigsaw is set only by finishAndExit for from_type 8 with an envelope.
        // jigsawLaunched stops release() from destroying the ad a second time.
        if (returnToJigsaw) {
            returnToJigsaw = false;
            if (jigsawEnvelope != null) {
                jigsawLaunched = true;
                InterstitialAd2.destroy("inter01");
                JigsawUnfinishedActivity.start(this, jigsawEnvelope);
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Hides the title and bottom bars and shows the thumbnail under the transition name, so the
     * 400 ms enter transition animates into it. If there is no bitmap or no "animp" positions, the
     * result is shown without a transition.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startSharedElementTransition() {
        Bitmap bmp = this.thumbnail;
        if (bmp == null || bmp.isRecycled()) {
            bmp = decodeThumbnail();
        }
        binding.titleLayout.setVisibility(View.INVISIBLE);
        binding.imageContainer.setVisibility(View.VISIBLE);
        binding.bottomLayout.setVisibility(View.INVISIBLE);
        if (bmp == null || animPositions == null) {
            showFinishResult(false);
            return;
        }
        binding.thumbImage.setImageBitmap(bmp);
        final Transition enterTrans = getWindow().getSharedElementEnterTransition();
        enterTrans.setDuration(400);
        Transition.TransitionListener listener = new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                DebugLog.info("FinishColoring290", "fire start");
                transitionStarted = true;
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                DebugLog.info("FinishColoring290", "fire end");
                enterTrans.removeListener(this);
                if (isFinishing() || isDestroyed() || releasing) {
                    return;
                }
                showFinishResult(true);
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                DebugLog.warn("FinishColoring290", "fire cancel");
            }

            @Override
            public void onTransitionPause(Transition transition) {
                DebugLog.warn("FinishColoring290", "fire pause");
            }

            @Override
            public void onTransitionResume(Transition transition) {
                DebugLog.warn("FinishColoring290", "fire resume");
            }
        };
        enterTrans.addListener(listener);
        binding.thumbImage.setTransitionName(transitionName);
        // 转场未开始时，超时后直接显示结果
        mainHandler.postDelayed(() -> onTransitionTimeout(enterTrans, listener), 1000);
    }

    /**
     * Always removes the listener. It shows the result only if the transition never started and
     * the page is still active.
     */
    private void onTransitionTimeout(Transition enterTrans, Transition.TransitionListener listener) {
        enterTrans.removeListener(listener);
        if (!transitionStarted && onLaunched()) {
            showFinishResult(false);
        }
    }

    /**
     * Shows the title, quotes typer and record label, subscribes to the share-availability stream
     * that builds the bottom buttons, and starts restoring the colored image. The watermark card
     * and wallpaper panel are handled only when the layout has them.
     */
    private void showResult(boolean showAnimImage) {
        binding.titleLayout.setVisibility(View.VISIBLE);
        if (todayRecordShown) {
            binding.trickText.setVisibility(View.VISIBLE);
        }
        if (hasQuotes()) {
            showHintView();
        }
        subscribeDataLoad();
        startRestoreTask();
        if (binding.watermark != null) {
            // Posted to the main handler rather than called directly, so the card is shown on a
            // later pass of the main loop.
            mainHandler.post(this::showColoredCard);
        }
        if (binding.wallpaperLayout != null) {
            binding.wallpaperLayout.setOnClickListener(this::onQuotesClick);
            binding.wallpaperLayout.setVisibility(View.VISIBLE);
            // Starts at alpha 0 so the panel fades in over 800 ms.
            binding.wallpaperLayout.setAlpha(0);
            binding.wallpaperLayout.animate().alpha(1).setDuration(800).start();
        }
    }

    private void showColoredCard() {
        // Video share is paused via the callback passed here.
        binding.watermark.showWithCallback(imageId, "finish_coloring",
            true, this::pauseVideoShare);
    }

    private void onQuotesClick(View view) {
        showQuotesShare();
    }

    /**
     * Checks whether the hide-colored dialog is due before building the result views.
     */
    protected void showFinishResult(boolean inTransition) {
        checkHiddenDialogDue();
        showResult(inTransition);
    }

    private void showGuide() {
        if (guideController == null) {
            guideController = new DrawingGuideView(this, binding.particleLayout);
        }
        guideController.start();
    }

    private void showHintView() {
        hintView = new QuoteTyper();
        hintView.start(binding.printText, quotes, binding.quotesHead, binding.quotesContainer, this);
    }

    /**
     * Each value from the availability stream calls setupButtons again with the current state.
     * Errors are only printed.
     */
    private void subscribeDataLoad() {
        App.getInstance().getTiktokManager().observeAvailable()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(this::onDataLoaded)
            .doOnError(FinishColoringActivity290::printError)
            .subscribe();
    }

    private void onDataLoaded(Boolean isEnable) throws Exception {
        // Video share is offered only where VideoSupport reports support. The wallpaper flag comes
        // from size type 2.
        boolean show = VideoSupport.isSupported();
        setupButtons(show, isEnable, sizeType == 2);
    }

    private static void printError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupButtons(boolean showVideoShare, boolean availableTiktok, boolean isWallpaper) {
        imageSaver = new ImageSaver(this);
        boolean hasQuotes = hasQuotes();
        binding.bottomLayout.setVisibility(View.VISIBLE);
        //分享视频
        if (showVideoShare) {
            videoShareController = new TiktokVideoShareHelper(this, binding.tiktokProgress, binding.videoText,
                availableTiktok ? 4 : 3);
            // The new helper is paused right away, and onResume/onPause drive it from then on.
            videoShareController.onPause();
            binding.videoLayout.setVisibility(View.VISIBLE);
            binding.videoLayout.setOnClickListener(v -> showVideoShareDialog(hasQuotes, availableTiktok, v));
            binding.videoLayout.setOnTouchListener(
                new TouchFeedbackListener(binding.tiktokProgress.getIvIcon())
            );
            // Marks the video entry as already counted as shown, so shareVideo does not count it
            // again.
            shareVideoReady = true;
            PbnAnalyze.finishColoringTracker.showTiktokShare();
        } else {
            binding.videoLayout.setVisibility(View.GONE);
        }
        //下载图片
        binding.downloadLayout.setOnClickListener(v -> onDownloadClick(hasQuotes, v));
        binding.downloadLayout.setOnTouchListener(
            new TouchFeedbackListener(binding.downloadImage)
        );
        //继续
        binding.continueText.setOnClickListener(this::onFinishClick);
        binding.continueText.setText(R.string.pbn_common_btn_continue);
        CurrentImage.fadeIn(this, binding.continueLayout, 1400).start();
    }

    /**
     * Closes any open action dialog first, then does nothing while the video helper is still
     * loading. If not loading, it opens a dialog that offers picture, quotes and video.
     */
    private void showVideoShareDialog(boolean hasQuotes, boolean supportsTiktok, View v) {
        PbnAnalyze.finishColoringTracker.clickVideoShare();
        if (actionDialog != null && actionDialog.isShowing()) {
            actionDialog.dismiss();
        }
        if (videoShareController.isLoading()) {
            return;
        }
        FinishActionDialog290.ShareParams shareParams = new FinishActionDialog290.ShareParams();
        shareParams.hasPic = true;
        shareParams.hasQuotes = hasQuotes;
        shareParams.isTiktok = supportsTiktok;
        shareParams.hasVideo = true;
        actionDialog = FinishActionDialog290.create(this, shareParams).setActionListener(this);
        actionDialog.show();
    }

    private void onDownloadClick(boolean hasQuotes, View v) {
        PbnAnalyze.finishColoringTracker.clickDownload();
        // Without quotes the picture is saved at once. With quotes a dialog lets the user pick the
        // plain or quotes version.
        if (!hasQuotes) {
            saveImage(false);
        } else {
            if (actionDialog != null && actionDialog.isShowing()) {
                actionDialog.dismiss();
            }
            FinishActionDialog290.DownloadParams downloadParams = new FinishActionDialog290.DownloadParams();
            downloadParams.hasPic = true;
            downloadParams.hasQuotes = true;
            actionDialog = FinishActionDialog290.create(this, downloadParams).setActionListener(this);
            actionDialog.show();
        }
    }

    /**
     * The tag works as a 500 ms lock. The first tap sets it and later taps return until
     * clearFinishTag resets it.
     */
    private void onFinishClick(View v) {
        // 防止连续点击
        if (binding.continueText.getTag() != null) {
            return;
        }
        binding.continueText.setTag("");
        binding.continueText.postDelayed(this::clearFinishTag, 500);
        finishAndExit();
    }

    private void clearFinishTag() {
        binding.continueText.setTag(null);
    }

    /**
     * Creates the task that restores the colored image into the fill view. It reports back through
     * onFillImageReady. Any cached bitmap holders go to the task, and the activity then drops its
     * own references.
     */
    private void startRestoreTask() {
        if (!onLaunched()) {
            return;
        }
        colorRestoreTask = new ColorImageLoadTask(this, imageId, colorType, sizeType, usePdf);
        if (originBitmapRef != null || coloredBitmapRef != null || idleBitmapRef != null) {
            colorRestoreTask.setBitmaps(originBitmapRef, coloredBitmapRef, idleBitmapRef);
            releaseBitmapRefs();
        }
        colorRestoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPlayCompleted() {
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showReplayButton(boolean show) {
        // The button is created only once, or again if it was removed from its parent. It is s31
        // square, aligned to the bottom-left of the fill view with s7 margins, and added as the
        // top child.
        if (null == replayButton || null == replayButton.getParent()) {
            Resources res = getResources();
            int size = res.getDimensionPixelSize(R.dimen.s31);
            res.getDimensionPixelSize(R.dimen.s7);
            int bottomMargin = res.getDimensionPixelSize(R.dimen.s7);
            RelativeLayout.LayoutParams lps;
            if (sizeType == 1) {
                int startMargin = res.getDimensionPixelSize(R.dimen.s7);
                lps = new RelativeLayout.LayoutParams(size, size);
                lps.setMargins(startMargin, 0, 0, bottomMargin);
                lps.addRule(RelativeLayout.ALIGN_LEFT, R.id.fillColorImageView);
                lps.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.fillColorImageView);
            } else {
                int startMargin = res.getDimensionPixelSize(R.dimen.s7);
                lps = new RelativeLayout.LayoutParams(size, size);
                lps.setMargins(startMargin, 0, 0, bottomMargin);
                lps.addRule(RelativeLayout.ALIGN_LEFT, R.id.fillColorImageView);
                lps.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.fillColorImageView);
            }
            replayButton = new ImageView(this);
            binding.imageContainer.addView(replayButton, binding.imageContainer.getChildCount(), lps);
            replayButton.setImageResource(R.drawable.ic_replay);
            replayButton.setScaleType(ImageView.ScaleType.FIT_XY);
            replayButton.setOnClickListener(this::onReplayClick);
            replayButton.setOnTouchListener(
                new TouchFeedbackListener(replayButton)
            );
        }
        // Hidden buttons are also disabled, so a hidden button cannot start a replay during a
        // replay.
        if (show) {
            replayButton.setVisibility(View.VISIBLE);
            replayButton.setEnabled(true);
        } else {
            replayButton.setVisibility(View.GONE);
            replayButton.setEnabled(false);
        }
    }

    private void onReplayClick(View v) {
        startReplay();
    }

    /**
     * Builds the quotes share image off the main thread and passes the bitmap to callback. A
     * running task gives a "loading" toast. Empty quotes give a failure toast and no task.
     */
    private void shareImage(final Consumer<Bitmap> callback) {
        if (shareImageTask != null && shareImageTask.getStatus() == AsyncTask.Status.RUNNING) {
            ToastUtils.showToastRes(R.string.pbn_placement_loading);
            return;
        }
        ImageShareTask.ShareParams params = new ImageShareTask.ShareParams();
        params.imageId = imageId;
        params.text = quotes;
        params.watermark = WatermarkView.captureBitmap(binding.watermark);
        if (!TextUtils.isEmpty(quotes)) {
            // The share text is wrapped in double quotes, so a quote of Be kind is sent as "Be
            // kind".
            params.text = "\"" + quotes + "\"";
            params.usePdf = usePdf;
            shareImageTask = new ImageShareTask(params, shareImage -> deliverBitmap(callback, shareImage));
            shareImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastUtils.showToastRes(R.string.pbn_toast_share_failed);
        }
    }

    /**
     * A null result means building the image failed, so the callback is skipped and a failure
     * toast shows.
     */
    private static void deliverBitmap(final Consumer<Bitmap> callback, Bitmap shareImage) {
        if (shareImage == null) {
            ToastUtils.showToastRes(R.string.pbn_toast_share_failed);
        } else {
            callback.accept(shareImage);
        }
    }

    /**
     * Quote versions are offered only on size type 1, even when quotes are present.
     */
    private boolean hasQuotes() {
        return !TextUtils.isEmpty(quotes) && sizeType == 1;
    }

    private void saveImage(boolean withQuotes) {
        // The quotes version goes through the async shareImage path. The plain version is saved
        // directly from the root layout with the watermark captured.
        if (withQuotes) {
            shareImage(this::saveBitmap);
            ColorEventLogger.logDownload(imageId, true);
        } else {
            ImageShareTask.download(binding.rootLayout, imageId, WatermarkView.captureBitmap(binding.watermark));
            ColorEventLogger.logDownload(imageId, false);
        }
        //统计
        PbnAnalyze.finishColoringTracker.saveImage(withQuotes);
        ActionAnalytics.download.track();
    }

    private void saveBitmap(Bitmap bitmap) {
        ImageSaver.save(this, binding.rootLayout, bitmap, imageId);
    }

    private void shareResult(boolean withQuotes) {
        if (withQuotes) {
            shareImage(this::saveQuotesBitmap);
            ColorEventLogger.logShare(imageId, true);
        } else {
            ImageShareTask.share(binding.rootLayout, imageId, WatermarkView.captureBitmap(binding.watermark));
            ColorEventLogger.logShare(imageId, false);
        }
        if (withQuotes) {
            PbnAnalyze.finishColoringTracker.share("quotes");
        } else {
            PbnAnalyze.finishColoringTracker.share("share");
        }
        ActionAnalytics.share.track();
    }

    private void saveQuotesBitmap(Bitmap bitmap) {
        // The file name suffix is "q" followed by the current Unix time in seconds, so two saves
        // in the same second get the same suffix.
        ImageSaver.save(this, binding.rootLayout, bitmap, imageId, "q" + System.currentTimeMillis() / 1000);
    }

    private void showQuotesShare() {
        if (quotesShareController == null) {
            quotesShareController = new QuotesShareHelper(this);
        }
        quotesShareController.show(imageId);
        PbnAnalyze.finishColoringTracker.clickQuotes();
    }

    /**
     * Color type 1 exports without a bitmap. Color type 2 needs replayBitmap and the loaded region
     * list; if they are not ready yet, the export is queued in pendingReplay. For other color
     * types nothing is exported.
     */
    private void shareVideo(boolean supportsTiktok) {
        if (!supportsTiktok) {
            PbnAnalyze.finishColoringTracker.share("video");
        } else {
            PbnAnalyze.finishColoringTracker.share("tiktok");
        }
        ColorEventLogger.logVideoShare(imageId);
        // Counts the share entry as shown if setupButtons has not already done so, then clears the
        // flag so the next share counts it again.
        if (!shareVideoReady) {
            PbnAnalyze.finishColoringTracker.showTiktokShare();
        }
        shareVideoReady = false;
        if (videoShareController == null || videoShareController.isLoading()) {
            return;
        }
        boolean genOk = false;
        if (colorType == 1) {
            genOk = videoShareController.requestExport(imageId, colorType, sizeType, null, usePdf);
        } else if (colorType == 2) {
            if (bitmapReady) {
                genOk = videoShareController.requestExport(imageId, colorType, sizeType, replayBitmap, usePdf);
            } else {
                //等待replayBitmap到位，再进行发布
                pendingReplay = this::replayVideoShare;
            }
        }
        // After an export request is accepted, the fill replay restarts from the beginning.
        if (onLaunched() && bitmapReady && genOk) {
            startReplayAnimation(this::showReplayUi);
        }
    }

    private void replayVideoShare() {
        videoShareController.requestExport(imageId, colorType, sizeType, replayBitmap, usePdf);
    }

    /**
     * Handles the continue button. It destroys the video helper, marks a jigsaw return for
     * from_type 8, and records result 12 when ColorTaskManager is busy; otherwise it registers
     * with the manager. Both branches then leave through navigateBack.
     */
    private void finishAndExit() {
        PbnAnalyze.finishColoringTracker.clickContinue();
        RateUsManager.evaluateEligibility(imageId);
        if (videoShareController != null) {
            videoShareController.destroy();
        }
        if (fromType == 8 && jigsawEnvelope != null) {
            returnToJigsaw = true;
        }
        if (ColorTaskManager.getInstance().isBusy()) {
            setResult(12);
            exitResult = 12;
            navigateBack();
        } else {
            ColorTaskManager.getInstance().register(this);
            navigateBack();
        }
    }

    private void navigateBack() {
        // With a back-library target the library is opened and this activity is not finished here.
        // Otherwise exit goes through onBackPressed and its ad logic.
        if (!TextUtils.isEmpty(backLibrary)) {
            ColorImgObservable.notifyChanged(this, imageId, 2, quotes);
            MainActivity.launchLibrary(this, backLibrary, -1);
        } else {
            onBackPressed();
        }
    }

    private void startReplay() {
        PbnAnalyze.finishColoringTracker.clickReplay();
        startReplayAnimation(this::showReplayUi);
    }

    @Override
    public boolean onLaunched() {
        return !backPressed && !isFinishing() && !isDestroyed();
    }

    @Override
    public FillColorImageView getFillView() {
        return binding.fillColorImage;
    }

    @Override
    public void onFillImageReady(ColorFillData fillData, @Nullable Bitmap coloredBitmap) {
        if (!onLaunched()) {
            return;
        }
        binding.fillColorImage.setVisibility(View.VISIBLE);
        binding.fillColorImage.setOnImageEventListener(new GestureEvents.ImageEventListener() {
            @Override
            public void onImageLoaded() {
                onFirstTouch();
            }
        });
        binding.fillColorImage.setFillData(fillData);
        replayBitmap = coloredBitmap;
    }

    /**
     * Runs from the fill view's image-loaded event. It plays the Lottie animation if one exists.
     * Otherwise it starts the color load after 1000 ms. The guide starts in both cases.
     */
    private void onFirstTouch() {
        if (!onLaunched()) {
            return;
        }
        //尝试播放Lottie动画
        if (!tryStartAnimation()) {
            //没有Lottie动画文件
            mainHandler.postDelayed(this::showDelayedCard, 1000);
        }
        showGuide();
    }

    private void showDelayedCard() {
        if (onLaunched()) {
            startColorLoad();
        }
    }

    /**
     * Removes the thumbnail that covered the fill view, then loads the region list on a new
     * thread. RegionListLoader gets mainHandler, which onColorDataLoaded relies on to arrive on
     * the main thread.
     */
    private void startColorLoad() {
        binding.thumbImage.setImageDrawable(null);
        binding.thumbImage.setVisibility(View.GONE);
        colorDataLoader = new RegionListLoader(imageId, mainHandler, this::onColorDataLoaded);
        new Thread(colorDataLoader).start();
    }

    private void onColorDataLoaded(List<FillRegion> replayList) throws Exception {
        if (!onLaunched()) {
            return;
        }
        // Stores the regions the replay steps through and marks the data ready. It then starts the
        // replay and runs any video export that shareVideo queued.
        this.replayList = replayList;
        bitmapReady = true;
        startReplayAnimation(this::showReplayUi);
        if (pendingReplay != null) {
            pendingReplay.run();
            pendingReplay = null;
        }
    }

    /**
     * Destroys any earlier replayer, hides the replay UI and undoes the fill view's last task. It
     * builds a new ReplayScheduler, and the replay starts only after the fill view runs the queued
     * custom action, through onFillComplete.
     */
    private void startReplayAnimation(Runnable callback) {
        if (colorReplayer != null) {
            colorReplayer.destroy();
        }
        hideReplayUi();
        binding.fillColorImage.undoLastTask();
        colorReplayer = new ReplayScheduler(replayList, binding.fillColorImage,
            () -> runReplayCallback(callback));
        FillCompleteCallback completeCallback = new FillCompleteCallback();
        completeCallback.action = this::onFillComplete;
        binding.fillColorImage.executeCustomAction(completeCallback);
    }

    private void runReplayCallback(Runnable callback) {
        // When the replay ends, another custom action is queued on the fill view so the callback
        // (usually showReplayUi) runs after the fill view's queued work, and is then posted to the
        // main thread.
        FillCompleteCallback cb = new FillCompleteCallback();
        cb.action = () -> postReplay(callback);
        if (onLaunched()) {
            binding.fillColorImage.executeCustomAction(cb);
        }
    }

    private void postReplay(Runnable action) {
        if (onLaunched()) {
            mainHandler.post(action);
        }
    }

    /**
     * Clears the edited bitmap so the replay starts from an uncolored image, then posts the start
     * of the replayer.
     */
    private void onFillComplete() {
        if (onLaunched()) {
            binding.fillColorImage.clearEditedBitmap();
            mainHandler.post(this::startReplayer);
        }
    }

    private void startReplayer() {
        colorReplayer.start();
    }

    /**
     * Marks the replay finished so onResume does not restart it. It shows the replay button, and
     * if an animation was loaded, plays it again on a loop.
     */
    private void showReplayUi() {
        if (!onLaunched()) {
            return;
        }
        replaying = false;
        showReplayButton(true);
        //如果动画存在，则显示动画
        if (animationStarted) {
            binding.lottieView.setVisibility(View.VISIBLE);
            binding.lottieView.playAnimation();
        }
    }

    private void hideReplayUi() {
        if (!onLaunched()) {
            return;
        }
        replaying = true;
        showReplayButton(false);
        //如果动画存在，则隐藏动画
        if (animationStarted) {
            binding.lottieView.pauseAnimation();
            binding.lottieView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the record only from the second day after first use and only in the "b" group of
     * "dayrank". The count is queried on an io thread and displayed later.
     */
    private boolean loadTodayRecord() {
        if (UserDateManager.daysSinceFirstCreate() <= 0) {
            return false;
        }
        if (!"b".equals(ABTestManager.getInstance().getString("dayrank", "a"))) {
            return false;
        }
        Observable.create(FinishColoringActivity290::queryTodayCount)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::showTodayRecord, FinishColoringActivity290::onRecordLoadError);
        return true;
    }

    private static void queryTodayCount(ObservableEmitter<Integer> emitter) throws Exception {
        long cur = System.currentTimeMillis();
        long start = TimeUtils.startOfDay(cur);
        // Counts finished works from the start of today to the start of the day 24 hours later,
        // which is normally tomorrow's start.
        long end = TimeUtils.startOfDay(cur + 86400000L);
        emitter.onNext(DataRepository.getInstance().getDatabase().myWorkDao().countFinishedBetween(start, end));
    }

    private void showTodayRecord(Integer finishedCount) throws Exception {
        // The query can end after the page has closed, so the label is updated only while the page
        // is still alive.
        if (isFinishing() || isDestroyed() || releasing) {
            return;
        }

        String countStr = String.valueOf(finishedCount);
        String todayRateStr = formatRate(finishedCount);
        String returnString = getString(R.string.today_record, countStr, todayRateStr);
        NumberHighlighter.highlightNumbers(binding.trickText, returnString, 0xFF22CEA0);
    }

    /**
     * Returns 0 for zero works. Otherwise it returns 0.3 + 0.23·ln(n) plus a random bonus below
     * 0.05/n, capped at 0.9999 and shown as a percentage. n=1 gives 30.00%–35.00%, n=5 gives about
     * 67.0%–68.0%, and n≥21 gives 99.99%.
     */
    private static String formatRate(int finishedCount) {
        double todayRate;
        Random random = new Random();
        if (finishedCount == 0) {
            todayRate = 0;
        } else {
            double base = 0.3 + 0.23 * Math.log(finishedCount);
            //calculate random rate
            double r = 0.05 / finishedCount * random.nextFloat();
            todayRate = Math.min(base + r, 0.9999) * 100;
        }
        return String.format(Locale.US, "%.2f%%", todayRate);
    }

    private static void onRecordLoadError(Throwable throwable) throws Exception {
    }

    private boolean isFromLibrary() {
        return fromType == 3
            || fromType == 4
            || fromType == 5;
    }

    /**
     * Checked only when opened from library types 3, 4 or 5, the "hidecolored" setting is not
     * "off", and hiding is not already on. The database check runs on an io thread.
     */
    private void checkHiddenDialogDue() {
        if (!isFromLibrary()) {
            return;
        }
        String hiddenConfig = ABTestManager.getInstance().getString("hidecolored", "off");
        if ("off".equals(hiddenConfig)) {
            return;
        }
        if (SettingPrefs.getHidden() > 0) {
            return;
        }
        Disposable disposable = Observable.create(FinishColoringActivity290::queryHiddenDialogCondition)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::showHiddenDialog, FinishColoringActivity290::onHiddenCheckError);
        disposables.add(disposable);
    }

    private static void onHiddenCheckError(Throwable throwable) throws Exception {
    }

    private static void queryHiddenDialogCondition(ObservableEmitter<Boolean> emitter) throws Exception {
        // Due only if the shown flag is unset and at least 20 works are finished.
        emitter.onNext(!Prefs.getBoolean("i_c_p_h_d_s", false)
            && DataRepository.getInstance().getDatabase().myWorkDao().countFinished() >= 20);
    }

    private void showHiddenDialog(Boolean show) throws Exception {
        if (show) {
            DialogTaskPool.DialogTask task = new DialogTaskPool.DialogTask() {
                @Override
                public void show(Context context, FragmentManager fm) {
                    new ColoredPicHiddenDialog().show(fm, "colored_pic_hidden");
                }
            };
            // The dialog is queued in DialogTaskPool rather than shown here, so the pool decides
            // when it appears.
            DialogTaskPool.getInstance().enqueue(task);
        }
    }

    @Override
    public void notifyAction(FinishActionDialog290 dialog, FinishActionDialog290.ACTION_TAG tag) {
        // Maps each action dialog button to its handler. The quotes tags use the quotes-image path
        // and the two video tags differ only in the Tiktok flag.
        switch (tag) {
            case SHARE_PIC:
                shareResult(false);
                break;
            case SHARE_VIDEO_TIKTOK:
                shareVideo(true);
                break;
            case SHARE_VIDEO_NORMAL:
                shareVideo(false);
                break;
            case SHARE_QUOTES:
                shareResult(true);
                break;
            case DOWNLOAD_PIC:
                saveImage(false);
                break;
            case DOWNLOAD_QUOTES:
                saveImage(true);
                break;
        }
    }

    private void sendOneFinishedBroadcast() {
        if (!oneFinishedBroadcastSent) {
            oneFinishedBroadcastSent = true;
            Intent intent = new Intent("one_pic_finished");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
