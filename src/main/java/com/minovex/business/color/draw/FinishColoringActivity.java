/*
 * Runs the screen shown for a completed picture, from the launching Intent to exit. onCreate reads
 * the level id, quotes and cached bitmap holders, then starts a chain of handler-posted steps: an
 * optional shared element entry, scale-up, light animation, thumbnail fade, sky, flip to the fill
 * view, rainbow, then title and shimmer, with most steps checking isAlive() first. At the rainbow
 * step a LoadImageTask loads fill data into the fill view; after an optional Lottie composition
 * plays, regions load on a worker thread and ReplayScheduler replays the fill while the Lottie
 * view is paused. Save, share, wallpaper and video actions appear when a remote flag observable
 * emits, and a video export can wait in pendingExport until the regions arrive. onBackPressed may
 * show an interstitial before leaving, and onDestroy releases the bitmap holders either at once or
 * after the fill view reports its release.
 */
package com.minovex.business.color.draw;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.ActionAnalytics;
import com.minovex.analyze.ColorEventLogger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.activities.ActivitiesRuntime;
import com.minovex.business.activities.ActivitiesSummaryActivity;
import com.minovex.business.ads.InterstitialAd2;
import com.minovex.business.color.BitmapCacheHelper;
import com.minovex.business.color.draw.interstitial.ExitPageInterAd;
import com.minovex.business.color.draw.lottie.CompositionLoadTask;
import com.minovex.business.color.draw.finish.QuotesDialog;
import com.minovex.business.color.draw.hint.ImageSaver;
import com.minovex.business.color.draw.hint.ReplayScheduler;
import com.minovex.business.color.draw.loader.LoadImageTask;
import com.minovex.business.color.draw.dialog.RegionListLoader;
import com.minovex.business.color.draw.guide.ColorPresenter;
import com.minovex.business.color.draw.guide.DrawingGuideController;
import com.minovex.business.color.draw.task.ColorTaskManager;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.share.ColorActivityResultHandler;
import com.minovex.business.color.share.QuotesShareController;
import com.minovex.business.color.share.QuotesShareHelper;
import com.minovex.business.color.feature.ColorFeatureGate;
import com.minovex.business.color.video.VideoExporter;
import com.minovex.business.daily.jgs.JigsawStateEnvelope;
import com.minovex.business.daily.jgs.JigsawUnfinishedActivity;
import com.minovex.business.current.CurrentImage;
import com.minovex.business.main.MainActivity;
import com.minovex.business.pay.PayConfig;
import com.minovex.business.rateus.RateUsManager;
import com.minovex.business.setting.SettingPrefs;
import com.minovex.business.skin.SkinImageView;
import com.minovex.business.adstat.AdShowTracker;
import com.minovex.business.videoshare.TiktokVideoShareHelper;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.data.model.source.ColorFillData;
import com.minovex.color.fill.engine.model.step.FillEvent;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.color.fill.view.gestures.GestureEvents;
import com.minovex.common.animation.FlipAnimationHelper;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.share.DeviceUtils;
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
import com.minovex.shimmer.Shimmer;
import com.minovex.shimmer.ShimmerFrameLayout;
import com.minovex.ui.dialog.ColoredPicHiddenDialog;
import com.minovex.ui.dialog.DialogTaskPool;
import com.minovex.ui.widget.FinishPageActionLayout;
import com.minovex.ui.widget.PrintTextView;
import com.minovex.ui.widget.QuoteTyper;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.ober.ovideo.VideoSupport;
import com.paintitfunny.colorbynumber.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Implements LoadImageTask.FillListener, so the loader started in startReplayLoader gets the
 * target view from getFillView and hands its result back through onFillDataLoaded.
 */
public class FinishColoringActivity extends BaseActivity implements LoadImageTask.FillListener {

    /**
     * Stage of the entry sequence: 1 when the scale-up is scheduled, 2 when the sky is added and 3
     * when the flip to the fill view begins, following the numbered list above
     * showBitmapAfterTransition.
     */
    private int step;
    /**
     * Set by the shared element listener when the transition starts; the 800 ms fallback reads it
     * to decide whether the plain entry path must run instead.
     */
    private boolean transitionStarted;
    private LottieAnimationView lottieView;
    /**
     * Its collect() result is stored in coinsEarned when the light animation starts, and settle()
     * receives that amount in onDestroy.
     */
    private ColorFeatureGate animHelper;
    private int coinsEarned = 0;
    /**
     * Becomes true in onRegionsLoaded; until then a colorType 2 video export cannot start and is
     * parked in pendingExport instead.
     */
    private boolean replayReady = false;
    /**
     * Created only in showFinishActions when video is supported, so every use is null-checked; its
     * lifecycle follows onResume and onPause, and it is destroyed on continue, on back press and
     * in onDestroy.
     */
    private VideoExporter bannerAd;
    private ShimmerFrameLayout shimmerView;
    private LoadImageTask replayTask;
    /**
     * Null until onRegionsLoaded; every ReplayScheduler built in startFillReplay gets this list.
     */
    private List<FillRegion> colorRegions;
    private PrintTextView quotesTextView;
    private ImageView headImageView;
    private ViewGroup quotesContainer;
    private QuoteTyper quotesPrinter;
    private QuotesShareController inspireHelper;
    private QuotesDialog shareDialog;
    private RegionListLoader regionLoader;
    private String preTransition;
    private String transitionName;
    private String quotes;
    private String levelId;
    private DrawingGuideController particleEffect;
    private boolean usePdf;
    private View placeView;
    private View rainbowView;
    /**
     * Rebuilt on every startFillReplay after the previous one is destroyed; onResume and onPause
     * start or stop it only while fillPaused says a replay is running.
     */
    private ReplayScheduler replayPlayer;
    private boolean created = false;
    private int colorType;
    /**
     * The three holders come from BitmapCacheHelper under keys taken from the Intent and may each
     * be null; they are handed to replayTask and then released through releaseBitmapRefs.
     */
    private BitmapHolder originBitmapRef;
    private BitmapHolder coloredBitmapRef;
    private BitmapHolder idleBitmapRef;
    private ViewGroup fillContainer;
    private ImageView thumbImageView;
    private boolean actionShown;
    private boolean exiting;
    private WatermarkView watermarkView;
    private CompositionLoadTask loadTask;
    private RelativeLayout rootLayout;
    private ImageView imageView;
    private ImageView lightImage;
    private ImageView replayButton;
    private Bitmap replayBitmap;
    /**
     * Export deferred by handleContinue while the regions are still loading; onRegionsLoaded runs
     * it once and clears it.
     */
    private Runnable pendingExport;
    private FrameLayout particleLayout;
    /**
     * Acquired in parseIntentData and released in onDestroy; it supplies the thumbnail used for
     * the entry animation.
     */
    private BitmapHolder enterTransitionRef;
    private int fromType;
    private JigsawStateEnvelope jigsawEnvelope;
    /**
     * Set when onBackPressed starts the jigsaw screen; onDestroy then leaves the "inter01"
     * interstitial alone because that branch already destroyed it.
     */
    private boolean jigsawLaunched;
    private Handler handler;
    /**
     * Set by onColoringFinished when fromType is 8 and an envelope exists; it suppresses the exit
     * interstitial and makes onBackPressed open the jigsaw screen.
     */
    private boolean jigsawPending;
    /**
     * Result passed to setResult on exit: RESULT_OK by default, or 12 once onColoringFinished runs
     * in task mode.
     */
    private int exitResult = RESULT_OK;
    private int sizeType;
    private String backLibrary = "";
    /**
     * True from pauseLottie until resumeLottie, which is the span of a fill replay.
     */
    private boolean fillPaused;
    private Bitmap thumbBitmap;
    /**
     * Set when the Intent is unusable so that onDestroy returns before touching views that were
     * never inflated.
     */
    private boolean finishedEarly;
    private ImageShareTask shareTask;
    /**
     * True once a Lottie composition is set on lottieView; lifecycle and replay code only pause,
     * resume or hide the Lottie view when it is set.
     */
    private boolean compositionReady;
    private ImageSaver imageSaver;
    private FillColorImageView fillImageView;


    /**
     * Copies the launch extras into fields and returns false when there is no Intent or the level
     * id is empty, in which case onCreate finishes the activity.
     */
    private boolean parseIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            AppLog.logError("parseIntentData Fail for no Intent", false, false);
            return false;
        }

        preTransition = intent.getStringExtra("pre_tranistion");
        transitionName = intent.getStringExtra("transition");
        levelId = intent.getStringExtra("id");
        quotes = intent.getStringExtra("quotes");
        usePdf = intent.getBooleanExtra("use_pdf", false);
        fromType = intent.getIntExtra("from_type", 1);
        backLibrary = intent.getStringExtra("back_library");
        // The envelope may be absent; the jigsaw paths check it for null before use.
        jigsawEnvelope= intent.getParcelableExtra("jigsaw_env");
        colorType = intent.getIntExtra("color_type", -1);
        sizeType = intent.getIntExtra("size_type", -1);
        
        // Each take call may return null, so later code treats all three holders as optional.
        originBitmapRef = BitmapCacheHelper.take(intent.getStringExtra("origin_bitmap"));
        coloredBitmapRef = BitmapCacheHelper.take(intent.getStringExtra("colored_bitmap"));
        idleBitmapRef = BitmapCacheHelper.take(intent.getStringExtra("idle_bitmap"));
        // The holder key is built from levelId; acquire() adds this activity's own reference,
        // which onDestroy releases.
        enterTransitionRef = BitmapCacheHelper.take("enter_trans_bitmap_" + levelId);
        if (enterTransitionRef != null) {
            enterTransitionRef.acquire();
        }

        // The id is checked after the holders are taken, so on this failure path the holders have
        // already been pulled from the cache.
        if (TextUtils.isEmpty(levelId)) {
            AppLog.logError("parseIntentData Fail for no KEY_INTENT_ID", false, false);
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On failure the result is RESULT_CANCELED and finishedEarly keeps onDestroy from reaching
        // code that assumes the layout exists.
        if (!parseIntentData()) {
            finishedEarly =true;
            setResult(RESULT_CANCELED);
            ToastUtils.showToastRes(R.string.pbn_err_app_already_closed);
            finish();
            return;
        }
        created = true;

        // sizeType 2 selects the wallpaper layout; the same value later selects a 16:9 light
        // frame, white backgrounds and the wallpaper action.
        if (sizeType == 2) {
            setContentView(R.layout.activity_finish_color_wallpaper);
        } else {
            setContentView(R.layout.activity_finish_color);
        }
        rootLayout = this.findViewById(R.id.rootLayout);
        lightImage = this.findViewById(R.id.imgv_light);
        // Built on the main thread, this handler runs every delayed step of the entry chain and
        // the region callback; onDestroy clears all of its pending messages.
        handler = new Handler();

        // Prefers the bitmap carried by the enter transition holder; a missing or recycled bitmap
        // falls back to decoding the thumbnail file.
        if (enterTransitionRef != null) {
            thumbBitmap = enterTransitionRef.getBitmap();
            AppLog.logDebug("[BitmapRef] FinishColorActivity from replayControl thumb:"+thumbBitmap);
        }

        if (thumbBitmap == null || thumbBitmap.isRecycled()) {
            thumbBitmap = decodeThumbnail();
        }
        fillImageView = this.findViewById(R.id.fillColorImageView);
        // The fill view is display-only here: touch is off and the image is kept inside the view
        // at center-inside scale.
        fillImageView.setPanLimit(GestureEvents.PAN_LIMIT_INSIDE);
        fillImageView.setEnableTouch(false);
        fillImageView.setMinimumScaleType(GestureEvents.SCALE_TYPE_CENTER_INSIDE);
        imageView = this.findViewById(R.id.imageView);
        animHelper = ColorFeatureGate.obtain(this);
        particleLayout = this.findViewById(R.id.flParticle);

        // Shared element transitions need API 21, and without a transition name there is nothing
        // to match, so both conditions lead to the plain entry path otherwise.
        if (Build.VERSION.SDK_INT >= 21 && !TextUtils.isEmpty(transitionName)) {

            startSharedElementTransition();
        } else {

            showWithoutTransition();
        }
        ColorEventLogger.logFinishShown(levelId);
        lottieView = findViewById(R.id.lottieView);
        quotesTextView = findViewById(R.id.printTextView);
        headImageView = findViewById(R.id.iv_head);
        quotesContainer = findViewById(R.id.container_quotes);
        rainbowView = this.findViewById(R.id.ivRainbow);
        watermarkView = this.findViewById(R.id.watermark);
        // The watermark view may be missing from the chosen layout, hence the null check; its
        // ready callback pauses the video helper.
        if (watermarkView != null) {
            watermarkView.setup(levelId, "finish_coloring", true,
                    this::onWatermarkReady, this);
        }

        loadDayRank();
        checkHiddenColored();

        // Publishes state 2 for this level together with its quotes; navigateBack sends the same
        // notification again before opening the library.
        ColorImgObservable.notifyChanged(this, levelId, 2, quotes);
    }

    private void onWatermarkReady() {
        pauseBannerAd();
    }

    /**
     * Forwards onStop to the video helper when it exists.
     */
    private void pauseBannerAd() {
        if (bannerAd != null) {
            bannerAd.onStop();
        }
    }

    /**
     * Returns whether a composition exists for the level; when it does, loading starts on the
     * shared executor and playFinishAnimation receives the result, otherwise the caller schedules
     * the replay itself.
     */
    private boolean tryLoadComposition() {
        boolean have = CompositionLoadTask.hasComposition(levelId);

        if (have) {
            loadTask=new CompositionLoadTask(levelId, this::playFinishAnimation, true);
            loadTask.executeOnExecutor(CompositionLoadTask.EXECUTOR);
        }

        return have;
    }

    /**
     * A null result leaves the Lottie view untouched. Otherwise the animation plays once; its end
     * listener switches to infinite repeat, so every later playAnimation from resumeLottie loops,
     * and then starts the region load and replay.
     */
    private void playFinishAnimation(CompositionLoadTask.CompositionResult result) {
        if (result != null) {
            lottieView.setImageAssetDelegate(result.assetDelegate);
            lottieView.setComposition(result.composition);
            lottieView.setRepeatCount(0);
            compositionReady = true;
            lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Listeners are removed first so that later plays of the looping animation do
                    // not start the replay flow again.
                    lottieView.removeAllAnimatorListeners();
                    lottieView.setRepeatCount(LottieDrawable.INFINITE);
                    if (isAlive()) {
                        startReplayFlow();
                    }
                }
            });
            lottieView.setVisibility(View.VISIBLE);
            lottieView.playAnimation();
        }
    }

    @Override
    public boolean isAlive() {
        // exiting becomes true at the start of onBackPressed, so guarded steps stop as soon as
        // back is pressed, even while an interstitial is still showing.
        return !exiting && !isFinishing() && !isDestroyed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After back has been pressed nothing is restarted.
        if (!isAlive()) {
            return;
        }

        // The replay player only runs again when a replay was in progress, which fillPaused marks.
        if (fillPaused && replayPlayer != null) {
            replayPlayer.start();
        }
        if (particleEffect != null) {
            particleEffect.start();
        }
        if (shimmerView != null) {
            shimmerView.startShimmer();
        }

        if (bannerAd != null) {
            bannerAd.onResume();
        }

        // Resumes the Lottie view only when a composition has been set on it.
        if (compositionReady) {
            lottieView.resumeAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The guard mirrors onResume, so a pause after back press leaves the animations as they
        // are.
        if (!isAlive()) {
            return;
        }

        if (fillPaused && replayPlayer != null) {
            replayPlayer.stop();
        }
        if (particleEffect != null) {
            particleEffect.stop();
        }
        if (shimmerView != null) {
            shimmerView.stopShimmer();
        }

        if (bannerAd != null) {
            bannerAd.onStop();
        }

        if (compositionReady) {
            lottieView.pauseAnimation();
        }

        // The quote typer is stopped here, and onResume does not start it again.
        if (quotesPrinter != null) {
            quotesPrinter.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ColorActivityResultHandler.handle(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        AppLog.logDebug("[BitmapRef] FinishColoringActivity onDestroy begin");
        super.onDestroy();

        // Nothing below applies when onCreate returned early, because lottieView and the other
        // views were never found.
        if (finishedEarly) {
            return;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if(shareTask!=null){
            shareTask.cancel(true);
        }
        // Drops the drawable so the Lottie view stops referencing the composition images.
        lottieView.setImageDrawable(null);

        if (!created) return;
        if (particleEffect != null) {
            particleEffect.stop();
            particleEffect = null;
        }

        // If the jigsaw screen was opened, onBackPressed already destroyed this interstitial.
        if(!jigsawLaunched) {
            InterstitialAd2.destroy("inter01");
        }

        if (regionLoader != null) {
            regionLoader.cancel();
        }

        if (replayTask != null) {
            replayTask.cancel(true);
        }

        if(replayPlayer != null) {
            replayPlayer.destroy();
        }

        // Settles the coins collected during the light animation; coinsEarned stays 0 when that
        // animation never ran.
        if (animHelper != null) {
            animHelper.settle(coinsEarned);
        }

        if(bannerAd != null) {
            bannerAd.destroy();
        }
        if (inspireHelper != null) {
            inspireHelper.release();
        }

        // With a replay task, bitmap holders are released only after the fill view calls back
        // through onFillReleased, which also releases the task; without one they are released
        // right after destroy.
        if (fillImageView != null) {
            if (replayTask != null) {
                fillImageView.setProgramReleaseCallback(this::onFillReleased);
                fillImageView.destroy();
            } else {
                fillImageView.destroy();
                AppLog.logDebug("[BitmapRef] FinishColoring fillColorImageView Release without replay!");
                releaseBitmapRefs();
            }
        }

        if (enterTransitionRef != null) {
            enterTransitionRef.release();
            enterTransitionRef = null;
        }

        if (handler != null) {
            // Removes every pending entry-chain step and posted callback so none of them runs
            // against a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }

        replayBitmap = null;
        if (quotesPrinter != null) {
            quotesPrinter.stop();
        }
        if (lottieView != null) {
            lottieView.cancelAnimation();
            // Also empties the process-wide Lottie composition cache, not just this view's
            // animation.
            com.airbnb.lottie.model.LottieCompositionCache.getInstance().clear();
        }
        sendFinishBroadcast();
        AppLog.logDebug("[BitmapRef] FinishColoringActivity onDestroy OK!");
    }

    /**
     * Release callback from the fill view, run after destroy() when a replay task exists; the task
     * is released before the activity's own holders.
     */
    private void onFillReleased() {
        AppLog.logDebug("[BitmapRef] FinishColoring fillColorImageView Release finished!");
        if (replayTask != null) {
            replayTask.release();
        }
        releaseBitmapRefs();
    }

    /**
     * Each holder is nulled after release, so a second call finds nothing to do; startReplayLoader
     * and onDestroy can both reach this.
     */
    private void releaseBitmapRefs() {
        if(originBitmapRef != null) {
            originBitmapRef.release();
            originBitmapRef = null;
        }
        if(coloredBitmapRef != null) {
            coloredBitmapRef.release();
            coloredBitmapRef = null;
        }
        if(idleBitmapRef != null) {
            idleBitmapRef.release();
            idleBitmapRef = null;
        }
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
     * callers must handle a null result.
     */
    private Bitmap decodeThumbnail() {
        return BitmapFactory.decodeFile(ArtifactFiles.thumbFile(levelId).getAbsolutePath());
    }

    /**
     * Plain entry path: shows the thumbnail directly and starts the same chain as after a shared
     * element transition.
     */
    private void showWithoutTransition() {

        Bitmap bm = thumbBitmap;

        if (bm == null || bm.isRecycled()) {
            bm = decodeThumbnail();
        }

        imageView.setImageBitmap(bm);
        showBitmapAfterTransition(false);
    }

    /**
     * exiting is set first so that isAlive() turns false for every pending step while the ad or
     * finish proceeds.
     */
    @Override
    public void onBackPressed() {
        exiting = true;
        if(bannerAd  != null) {
            bannerAd.destroy();
        }
        boolean calledByAd = false;
        // The exit interstitial is tried only when no activity summary is pending, ads are not
        // disabled, and no jigsaw screen must open next.
        if (!ActivitiesRuntime.pendingSummary && !PayConfig.isAdFree() && !jigsawPending) {
            ExitPageInterAd inter = new ExitPageInterAd(this);
            calledByAd = inter.showExitPageAdAndRecord(new InterstitialAd2.InterstitialListener() {
                @Override
                public void onAdClosed() {
                    setResult(exitResult);
                    finish();
                }

                @Override
                public void onAdShown() {
                    PbnAnalyze.RewardedPicAdTracker.showInterAd(levelId);
                }
            });
        }

        // Records whether the exit went through an interstitial, whether or not one was attempted.
        AdShowTracker.recordExitAd(calledByAd);

        if (calledByAd) {
            return;
        }

        // super.onBackPressed finishes the activity; the screens started below are launched from
        // it while it is finishing.
        setResult(exitResult);
        super.onBackPressed();

        // A pending summary wins over a pending jigsaw screen; the flag is cleared after the
        // summary starts so it opens only once.
        if (ActivitiesRuntime.pendingSummary) {
            ActivitiesSummaryActivity.start(this);
            ActivitiesRuntime.pendingSummary = false;
        }
        else if(jigsawPending){
            jigsawPending=false;
            if(jigsawEnvelope != null){
                //IFF this code area is skipped, MUST also destroy the full screen ad.
                jigsawLaunched=true;
                InterstitialAd2.destroy("inter01");
                JigsawUnfinishedActivity.start(this, jigsawEnvelope);
            }
        }
    }

    /**
     * Sets up a 200 ms shared element enter transition on the thumbnail and runs the entry chain
     * when it ends; without a bitmap it goes straight to the plain path.
     */
    @TargetApi(21)
    private void startSharedElementTransition() {
        Bitmap bitmap = thumbBitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = decodeThumbnail();
        }

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            TransitionSet transitionSet = new TransitionSet();
            // Status and navigation bar backgrounds are excluded so they stay out of the
            // transition.
            transitionSet.excludeTarget(android.R.id.statusBarBackground, true);
            transitionSet.excludeTarget(android.R.id.navigationBarBackground, true);
            transitionSet.setDuration(200);

            getWindow().setSharedElementEnterTransition(transitionSet);

            imageView.setTransitionName(transitionName);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setVisibility(View.VISIBLE);

            final Transition.TransitionListener transitionListener = new Transition.TransitionListener() {

                @Override
                public void onTransitionStart(Transition transition) {
                    transitionStarted = true;
                    Logger.debug("ImageView", imageView.getWidth(),imageView.getHeight(),imageView.getTop());
                }


                @Override
                public void onTransitionEnd(Transition transition) {
                    transitionSet.removeListener(this);
                    // Only the finishing and destroyed states are checked here, not exiting.
                    if (!FinishColoringActivity.this.isFinishing() && !FinishColoringActivity.this.isDestroyed()) {
                        showBitmapAfterTransition(true);
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            };

            // After 800 ms onSharedTransitionEnd removes this listener and runs the plain path if
            // the transition has not started yet.
            transitionSet.addListener(transitionListener);
            // fallback when the shared element transition never starts
            handler.postDelayed(() -> onSharedTransitionEnd(transitionSet, transitionListener), 800L);

        } else {

            showBitmapAfterTransition(false);
        }
    }

    /**
     * Fallback run 800 ms after setup; once the transition has started, the listener's own end
     * callback is the only path that can continue the chain.
     */
    private void onSharedTransitionEnd(TransitionSet transitionSet, Transition.TransitionListener transitionListener) {
        transitionSet.removeListener(transitionListener);

        if (!transitionStarted && isAlive()) {
            showBitmapAfterTransition(false);
        }
    }

    /**
     * 0. thumb + background
     * 1. animation + background
     * 2. sky + color
     * 3. color + thumb + flip
     */
    protected void showBitmapAfterTransition(boolean afterShareElement) {
        // Whichever path leads here, the chain is the same: stage 1 and a scale-up after 480 ms.
        step = 1;
        scheduleScaleUp();
    }

    private void scheduleScaleUp() {
        // Clears any view animation on the thumbnail before the delayed scale-up.
        imageView.clearAnimation();
        handler.postDelayed(() -> scaleImageUp(), 480L);
    }

    /**
     * Shrinks the full-width thumbnail to the light frame width. Example: density 3, screen 1080
     * px, phone: bgScale = 3 × 300 / 1080 ≈ 0.833, so the 1080 px image ends at 900 px, the same
     * as the 900 px light frame. With sizeType 2 the image is 1080 × 1920 and the frame 900 ×
     * 1600, both 16:9.
     */
    private void scaleImageUp() {
        if (!isAlive()) {
            return;
        }

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;

        float bgFixRatio;
        float toWidthDp, bgToWidthDp;

        // Tablets get a 450 dp frame and phones 300 dp, for either size type; only the aspect
        // ratio differs.
        if (sizeType == 2) {
            if (DeviceUtils.isTablet(this)) {
                toWidthDp = 450;
                bgToWidthDp = 450;
            } else {
                toWidthDp = 300;
                bgToWidthDp = 300;
            }
            // 16:9 for the wallpaper size
            bgFixRatio = 1.7777778f;
        } else {
            if (DeviceUtils.isTablet(this)) {
                toWidthDp = 450;
                bgToWidthDp = 450;
            } else {
                toWidthDp = 300;
                bgToWidthDp = 300;
            }
            bgFixRatio = 1f;
        }
        float bgScale = dm.density * bgToWidthDp / widthPixels;

        RelativeLayout.LayoutParams lightLp = (RelativeLayout.LayoutParams) lightImage.getLayoutParams();
        lightLp.width = (int) (dm.density * toWidthDp);
        lightLp.height = (int) (dm.density * toWidthDp * bgFixRatio);
        lightLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) imageView.getLayoutParams ();
        imageLp.width = widthPixels;
        // The image height follows the same ratio as the light frame, so scaling by bgScale makes
        // both rectangles coincide.
        imageLp.height = (int) (widthPixels * bgFixRatio);
        lightLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageView.setLayoutParams(imageLp);

        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.animate()
                .setDuration(400)
                .scaleX(bgScale)
                .scaleY(bgScale)
                .start();

        // The light animation begins 480 ms later, after the 400 ms scale has finished.
        handler.postDelayed(() -> runFlyAnimation(), 480L);
    }

    private void runFlyAnimation() {
        if (!isAlive()) {
            return;
        }
        // The light animator runs for 1000 ms; its end removes the light view from the layout, so
        // this step can run only once per activity.
        Animator animator = CurrentImage.createLightAnimator(this, lightImage, 1000L);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                lightImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!FinishColoringActivity.this.isAlive()) {
                    return;
                }
                lightImage.setVisibility(View.GONE);
                rootLayout.removeView(lightImage);
                onFlyAnimationDone();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
        // Coins are collected as the animator starts, not when it ends, so coinsEarned is set even
        // if the activity exits mid-animation.
        coinsEarned = animHelper.collect();
    }

    /**
     * The particle presenter is created once and reused; onPause and onDestroy stop it, and
     * onResume starts it again.
     */
    private void startParticles() {
        if (particleEffect == null) {
            particleEffect = new ColorPresenter(this, particleLayout);
        }

        particleEffect.start();
    }

    private void onFlyAnimationDone() {
        fadeOutThumb();
    }

    /**
     * The handler delay matches the 320 ms fade, so the next step runs as the thumbnail becomes
     * fully transparent.
     */
    private void fadeOutThumb() {
        imageView.animate().alpha(0f).setDuration(320).start();
        handler.postDelayed(() -> onFadeOutDone(), 320L);
    }

    private void onFadeOutDone() {
        if (!isAlive()) {
            return;
        }
        showSkyView();
    }

    /**
     * The sky is inserted at index 0 so it sits behind every other child of the root layout, then
     * fades in over 320 ms; the next step follows after 360 ms.
     */
    private void showSkyView() {
        step = 2;
        SkinImageView skyView = new SkinImageView(this);
        skyView.setImageResource(R.drawable.img_sky);
        skyView.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams skyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(skyView, 0, skyLayoutParams);
        skyView.setAlpha(0f);
        skyView.animate().setDuration(320).alpha(1f).start();
        handler.postDelayed(this::onSkyAppeared, 360L);
    }

    /**
     * The faded thumbnail view is removed and imageView set to null; no later step of the chain
     * uses it.
     */
    private void onSkyAppeared() {
        if (!isAlive()) {
            return;
        }
        imageView.clearAnimation();
        rootLayout.removeView(imageView);
        imageView = null;
        setupThumbViews();
    }

    /**
     * Prepares the static thumbnail shown inside the fill container and flips from the placeholder
     * to that container over 400 ms.
     */
    private void setupThumbViews() {
        thumbImageView = this.findViewById(R.id.thumbImageView);
        placeView = this.findViewById(R.id.placeView);
        fillContainer = this.findViewById(R.id.containerFIV);

        // For sizeType 2 the picture is centered without stretching on white; otherwise it fills
        // the view.
        if (sizeType == 2) {
            thumbImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            fillImageView.setBackgroundColor(Color.WHITE);
            thumbImageView.setBackgroundColor(Color.WHITE);
        } else {
            thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        thumbImageView.setImageBitmap(thumbBitmap);

        step = 3;

        // In quotes mode the fill container gets the s345 height to leave space for the quote, and
        // the text is emptied so the typer starts from nothing.
        if (isQuotesMode()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fillContainer.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.s345);
            fillContainer.setLayoutParams(params);
            quotesTextView.setText("");
        }

        FlipAnimationHelper.flip(this, placeView, fillContainer, 400L, this::onThumbTransitionEnd);
    }

    /**
     * Waits 200 ms after the flip before the quotes and the rainbow.
     */
    private void onThumbTransitionEnd() {
        handler.postDelayed(this::startQuotesAndRainbow, 200L);
    }

    private void startQuotesAndRainbow() {
        if (!isAlive()) {
            return;
        }
        showQuotes();
        showRainbowAnimation();
    }

    /**
     * Types out the quotes only in quotes mode; onPause and onDestroy stop the typer.
     */
    private void showQuotes() {
        if (!isQuotesMode()) {
            return;
        }

        quotesPrinter = new QuoteTyper();
        quotesPrinter.start(quotesTextView, quotes, headImageView, quotesContainer, this);
    }

    /**
     * The placeholder is removed now that the flip has replaced it.
     */
    private void showRainbowAnimation() {

        rootLayout.removeView(placeView);
        placeView = null;

        // Slides the rainbow up from one full height below its place, with a 1.5 overshoot over
        // 560 ms.
        Animation rainbowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);

        rainbowAnimation.setDuration(560);
        rainbowAnimation.setInterpolator(new OvershootInterpolator(1.5f));
        rainbowView.startAnimation(rainbowAnimation);
        rainbowView.setVisibility(View.VISIBLE);

        // imageSaver is created here, before the save and share buttons can appear, because they
        // show only after the title step 1040 ms later and the flag emission.
        imageSaver = new ImageSaver(this);
        // A zero delay still defers the fill data load to a later pass of the main loop, after the
        // rainbow animation has started.
        handler.postDelayed(() -> startReplayLoader(), 0L);
        handler.postDelayed(() -> showTitleAndShimmer(), 1040L);
    }

    /**
     * Fades in the title, subscribes to the flag that builds the action buttons, configures the
     * shimmer and after 800 ms calls onEmptyHook.
     */
    private void showTitleAndShimmer() {
        if (!isAlive()) {
            return;
        }
        fadeInTitle();
        subscribeRemoteFlag();
        startShimmer();

        handler.postDelayed(() -> onEmptyHook(), 800L);
    }

    private void fadeInTitle() {
        ImageView title = this.findViewById(R.id.ivTitle);
        // shimmerView is assigned only here, which is why onResume and onPause null-check it.
        shimmerView = this.findViewById(R.id.shimmer_view_container);
        Animation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(640);
        shimmerView.setVisibility(View.VISIBLE);
        title.startAnimation(alpha);
    }

    private void startShimmer() {
        if (shimmerView != null) {
            // White highlight over a base alpha of 0, with a 2000 ms sweep.
            Shimmer.ColorHighlightBuilder builder = new Shimmer.ColorHighlightBuilder();
            builder.setHighlightColor(Color.parseColor("#ffffffff"))
                    .setDuration(2000L).setBaseAlpha(0);
            shimmerView.setShimmer(builder.build());
        }
    }

    /**
     * Observes on an IO thread and delivers on the main thread; every emitted value runs
     * onFlagLoaded, which sets up the action buttons again.
     */
    private void subscribeRemoteFlag() {
        App.getInstance().getTiktokManager()
                .observeAvailable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(this::onFlagLoaded)
                .subscribe();
    }

    /**
     * The video item depends on VideoSupport and the emitted flag picks the helper mode; the
     * wallpaper item appears only for sizeType 2.
     */
    private void onFlagLoaded(Boolean tiktok) throws Exception {
        boolean video = VideoSupport.isSupported();
        showFinishActions(video, tiktok, sizeType == 2);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showFinishActions(boolean needVideo, boolean tiktok, boolean needWallpaper) {
        FinishPageActionLayout actionLayout = this.findViewById(R.id.actionLayout);
        TextView tvContinue = this.findViewById(R.id.tvContinue);

        if (needVideo) {
            actionLayout.setItemVisibility(4, View.VISIBLE);
            FinishPageActionLayout.VideoItem adapter = actionLayout.getVideoItem(4);
            // Mode 1 when the flag is true, 2 otherwise. onPause is called right after creation,
            // and onResume later forwards its own call.
            bannerAd = new TiktokVideoShareHelper(this, adapter.iconLayout, adapter.labelView,
                    tiktok ? 1 : 2);
            bannerAd.onPause();
            adapter.rootView.setOnClickListener(v -> handleContinue(tiktok, v));
            adapter.rootView.setOnTouchListener(new TouchFeedbackListener(adapter.iconLayout.getIvIcon()));
            // Marks that the show event was just tracked, so the first video tap in handleContinue
            // does not track it again.
            actionShown = true;
            PbnAnalyze.FinishColoringTracker.showTiktokShare();
        }
        else {
            actionLayout.setItemVisibility(4, View.GONE);
        }

        if (needWallpaper) {
            actionLayout.setItemVisibility(3, View.VISIBLE);
            FinishPageActionLayout.Item adapter = actionLayout.getItem(3);
            adapter.itemView.setOnClickListener(this::onInspireClicked);
            adapter.itemView.setOnTouchListener(new TouchFeedbackListener(adapter.iconView));
        }
        else {
            actionLayout.setItemVisibility(3, View.GONE);
        }

        actionLayout.setItemVisibility(1, View.VISIBLE);
        FinishPageActionLayout.Item adapter = actionLayout.getItem(1);
        adapter.itemView.setOnClickListener(this::onSaveClicked);
        adapter.itemView.setOnTouchListener(new TouchFeedbackListener(adapter.iconView));

        actionLayout.setItemVisibility(2, View.VISIBLE);
        adapter = actionLayout.getItem(2);
        adapter.itemView.setOnClickListener(this::onShareClicked);
        adapter.itemView.setOnTouchListener(new TouchFeedbackListener(adapter.iconView));

        tvContinue.setOnClickListener((v) -> onNextTapped(tvContinue, v));
        final View containerView = FinishColoringActivity.this.findViewById(R.id.bottomView);
        Animation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(640);
        containerView.setVisibility(View.VISIBLE);
        containerView.startAnimation(alpha);

        // The label reads continue or next depending on the task manager's continue mode.
        tvContinue.setText(ColorTaskManager.getInstance().isContinueMode() ? R.string.pbn_common_btn_continue : R.string.pbn_common_btn_next);
    }

    private void handleContinue(boolean tiktok, View v) {
        handleContinue(tiktok);
    }

    private void onInspireClicked(View v) {
        openInspiration();
    }

    private void onSaveClicked(View v) {
        saveColoring();
    }

    private void onShareClicked(View v) {
        shareColoring();
    }

    /**
     * Click handler for the replay button: starts a new fill replay through startReplay; the view
     * argument is ignored.
     */
    private void registerUiVisibilityListener(View rootView) {
        startReplay();
    }

    /**
     * A non-null tag marks the button as busy: two taps 200 ms apart run onColoringFinished once,
     * since the second sees the tag and returns.
     */
    private void onNextTapped(TextView tvContinue, View v) {
        // the tag blocks repeated taps for a short while
        if (tvContinue.getTag() != null) {
            return;
        }
        tvContinue.setTag("");
        tvContinue.postDelayed(() -> FinishColoringActivity.clearTapLock(tvContinue), 500);
        onColoringFinished();
    }

    /**
     * Runs 500 ms after a tap and clears the tag so the button accepts taps again.
     */
    private static void clearTapLock(TextView tvContinue) {
        tvContinue.setTag(null);
    }

    /**
     * Starts the fill data load in parallel on the thread pool; the activity's bitmap holders are
     * passed to the task first and then released here, so onDestroy later finds them null.
     */
    private void startReplayLoader() {
        if (!isAlive()) {
            return;
        }

        replayTask = new LoadImageTask(this, levelId, colorType, sizeType, usePdf);
        if (originBitmapRef != null || coloredBitmapRef != null || idleBitmapRef != null) {
            replayTask.setBitmapRefs(originBitmapRef, coloredBitmapRef, idleBitmapRef);
            releaseBitmapRefs();
        }
        replayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Creates the replay button lazily and again whenever it has been detached; afterwards only
     * visibility and enabled state change.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showReplayButton(boolean show) {
        if (replayButton == null || replayButton.getParent() == null) {
            Resources res = this.getResources();
            int childWidth = res.getDimensionPixelSize(R.dimen.s40);
            int margin = res.getDimensionPixelSize(R.dimen.s10);

            ViewGroup.MarginLayoutParams childLp;
            // The layout params must match the container type: RelativeLayout params aligned to
            // the fill view's bottom for sizeType 1, FrameLayout params at bottom-start otherwise.
            if (sizeType == 1) {
                RelativeLayout.LayoutParams replayLp = new RelativeLayout.LayoutParams(childWidth, childWidth);
                replayLp.setMargins(2 * margin, margin, margin, margin);
                replayLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.fillColorImageView);
                childLp = replayLp;
            } else {
                FrameLayout.LayoutParams replayLp = new FrameLayout.LayoutParams(childWidth, childWidth);
                replayLp.setMargins(2 * margin, margin, margin, 2 * margin);
                replayLp.gravity = Gravity.BOTTOM | Gravity.START;
                childLp = replayLp;
            }

            replayButton = new ImageView(this);
            // Added as the last child so it draws above the fill view.
            fillContainer.addView(replayButton, fillContainer.getChildCount(), childLp);
            replayButton.setImageResource(R.drawable.ic_replay);
            replayButton.setScaleType(ImageView.ScaleType.FIT_XY);

            replayButton.setOnClickListener((v) -> registerUiVisibilityListener(v));
            replayButton.setOnTouchListener(new TouchFeedbackListener(replayButton));
        }

        if (show) {
            replayButton.setVisibility(View.VISIBLE);
            replayButton.setEnabled(true);
        } else {
            replayButton.setVisibility(View.GONE);
            replayButton.setEnabled(false);
        }
    }

    /**
     * Builds the quotes dialog once and reuses it. With oriPic true the quote image is rendered
     * through shareBitmap before saving or sharing; otherwise imageSaver works from the root
     * layout. The dialog closes right away, before any rendering finishes.
     */
    private QuotesDialog getShareDialog() {
        if (shareDialog == null) {
            shareDialog = new QuotesDialog(this);
            shareDialog.setListener(new QuotesDialog.QuotesListener() {
                @Override
                public void onDownload(boolean oriPic) {
                    if (oriPic) {
                        shareBitmap((bm) -> saveBitmapImage(bm));
                        ColorEventLogger.logSave(levelId, true);
                    } else {
                        imageSaver.save(rootLayout, levelId, WatermarkView.getWatermark(watermarkView));
                        ColorEventLogger.logSave(levelId, false);
                    }
                    shareDialog.dismiss();
                }

                private void saveBitmapImage(Bitmap bm) {
                    ImageSaver.saveImage(FinishColoringActivity.this, rootLayout, bm, levelId);
                }

                @Override
                public void onShare(boolean oriPic) {
                    if (oriPic) {
                        shareBitmap((bm) -> shareBitmapImage(bm));
                        ColorEventLogger.logShare(levelId, true);
                    } else {
                        imageSaver.share(rootLayout, levelId, WatermarkView.getWatermark(watermarkView));
                        ColorEventLogger.logShare(levelId, false);
                    }
                    shareDialog.dismiss();
                }

                private void shareBitmapImage(Bitmap bm) {
                    // The share name is "q" followed by the current time in whole seconds.
                    ImageSaver.shareImage(FinishColoringActivity.this, rootLayout, bm, levelId, "q" + System.currentTimeMillis() / 1000l);
                }
            });
        }
        return shareDialog;
    }

    /**
     * Allows one render at a time: while a task is running the user only sees a loading toast.
     * Empty quotes give a failure toast and no task; otherwise the quotes are wrapped in double
     * quotes and the rendered bitmap goes to listener.
     */
    private void shareBitmap(Consumer<Bitmap> listener) {
        if(shareTask!=null &&shareTask.getStatus()== AsyncTask.Status.RUNNING){
            ToastUtils.showToastRes(R.string.pbn_placement_loading);
            return;
        }
        ImageShareTask.ShareParams share=new ImageShareTask.ShareParams();
        share.imageId=levelId;
        share.quotes=quotes;
        share.watermark=WatermarkView.getWatermark(watermarkView);
        if(TextUtils.isEmpty(quotes)){
            ToastUtils.showToastRes(R.string.pbn_toast_share_failed);
            return;
        }
        share.quotes="\""+quotes+"\"";
        share.usePdf=usePdf;
        shareTask=new ImageShareTask(share,(bm)->deliverShareBitmap(listener,bm));
        shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null bitmap from the render task gives a failure toast; otherwise the bitmap is passed on
     * to the dialog's save or share step.
     */
    private static void deliverShareBitmap(Consumer listener, Bitmap bm) {
        if(bm==null){
            ToastUtils.showToastRes(R.string.pbn_toast_share_failed);
            return;
        }
        listener.accept(bm);
    }

    /**
     * Quotes mode needs non-empty quotes and sizeType 1; sizeType 2 pictures never use it, even
     * with quotes.
     */
    private boolean isQuotesMode() {
        return !TextUtils.isEmpty(quotes) && sizeType == 1;
    }

    /**
     * In quotes mode the dialog opens in its download form (2); otherwise the picture is saved at
     * once with the watermark. Analytics are sent in both cases.
     */
    private void saveColoring() {
        if (isQuotesMode()) {
            getShareDialog().showFor(2);
            PbnAnalyze.QuotesDialogs.DownloadQuotesDialogTracker.showFrom("finish_coloring");
        } else {
            imageSaver.save(rootLayout, levelId, WatermarkView.getWatermark(watermarkView));
            ColorEventLogger.logSave(levelId, false);
        }

        PbnAnalyze.FinishColoringTracker.clickDownload();

        ActionAnalytics.saveAction.send();
    }

    /**
     * Same split as saveColoring, with the dialog opened in its share form (1).
     */
    private void shareColoring() {
        if (isQuotesMode()) {
            getShareDialog().showFor(1);
            PbnAnalyze.QuotesDialogs.ShareQuotesDialogTracker.showFrom("finish_coloring");
        } else {
            imageSaver.share(rootLayout, levelId, WatermarkView.getWatermark(watermarkView));
            ColorEventLogger.logShare(levelId, false);
        }

        PbnAnalyze.FinishColoringTracker.clickShare();

        ActionAnalytics.shareAction.send();
    }

    /**
     * The helper is created on first use and kept; onDestroy releases it.
     */
    private void openInspiration() {
        if (inspireHelper == null) {
            inspireHelper = new QuotesShareHelper(this);
        }

        inspireHelper.open(levelId);
        PbnAnalyze.FinishColoringTracker.clickWallpaper();
    }

    /**
     * Handles a tap on the video item: tracks the tap, then starts, defers or skips the video
     * export according to colorType and whether the regions are loaded.
     */
    private void handleContinue(boolean tiktok) {
        if (!tiktok) {
            PbnAnalyze.FinishColoringTracker.clickShareVideo();
        }
        else {
            PbnAnalyze.FinishColoringTracker.tiktokShare();
        }
        ColorEventLogger.logVideoClick(levelId);

        // The show event tracked in showFinishActions covers the first tap only; actionShown is
        // cleared so every later tap tracks the show event here.
        if (!actionShown) {
            PbnAnalyze.FinishColoringTracker.showTiktokShare();
        }
        actionShown = false;

        // colorType 1 exports without a replay bitmap. colorType 2 needs the regions loaded; until
        // then the export is stored in pendingExport and started by onRegionsLoaded. Any other colorType
        // exports nothing.
        if (bannerAd != null && !bannerAd.isLoading()) {
            boolean exportStarted = false;
            // Per the comment above, colorType 1 passes a null replay bitmap.
            if (colorType == 1) {
                exportStarted = bannerAd.requestExport(levelId, colorType, sizeType, null, usePdf);
            } else if (colorType == 2) {
                if (replayReady) {
                    exportStarted = bannerAd.requestExport(levelId, colorType, sizeType, replayBitmap, usePdf);
                } else {
                    // run once the regions are loaded
                    pendingExport = () -> continueColoring();
                }
            }

            // exportStarted stays false on the deferred path, so the replay restarts here only when an export
            // actually started now.
            if (isAlive() && replayReady && exportStarted) {
                startFillReplay(() -> resumeLottie());
            }
        }
    }

    /**
     * Deferred export run from onRegionsLoaded; its return value is not used and the replay is not
     * restarted from here.
     */
    private void continueColoring() {
        bannerAd.requestExport(levelId, colorType, sizeType, replayBitmap, usePdf);
    }

    /**
     * Continue action: tracks it, lets the rate-us check run, destroys the video helper, marks a
     * pending jigsaw screen when fromType is 8 and an envelope exists, then leaves.
     */
    private void onColoringFinished() {
        PbnAnalyze.FinishColoringTracker.clickContinue();
        RateUsManager.evaluateEligibility(levelId);

        if(bannerAd != null){
            bannerAd.destroy();
        }

        if(fromType == 8 && jigsawEnvelope!=null){
            jigsawPending = true;
        }

        // In task mode result 12 is also stored in exitResult so onBackPressed keeps it instead of
        // RESULT_OK; otherwise the task manager starts the next picture before navigating.
        if(ColorTaskManager.getInstance().isTaskMode()){
            setResult(12);
            exitResult = 12;
            navigateBack();
        } else {
            ColorTaskManager.getInstance().startNext(this);
            navigateBack();
        }
    }

    /**
     * With a back library the level is notified again and the library opens; onBackPressed is not
     * called on this path, so the interstitial, summary and jigsaw logic does not run.
     */
    private void navigateBack() {
        if(!TextUtils.isEmpty(backLibrary)){
            ColorImgObservable.notifyChanged(this, levelId, 2, quotes);
            MainActivity.launchLibrary(this, backLibrary, -1);
        }
        else{
            onBackPressed();
        }
    }

    /**
     * Called from the replay button; replays the fill and resumes the Lottie view afterwards.
     */
    private void startReplay() {
        PbnAnalyze.FinishColoringTracker.clickAnimate();
        startFillReplay(() -> resumeLottie());
    }

    @Override
    public FillColorImageView getFillView() {
        return fillImageView;
    }

    @Override
    public void onLoadFailed() {
    }

    /**
     * Ignored once back has been pressed. The image listener is set before the data so that the
     * ready callback is not missed; replayBmp is kept for a colorType 2 export and may be null.
     */
    @Override
    public void onFillDataLoaded(ColorFillData colorFillData, @Nullable Bitmap replayBmp) {
        if (!isAlive()) {
            return;
        }

        fillImageView.setVisibility(View.VISIBLE);
        fillImageView.setOnImageEventListener(new GestureEvents.ImageEventListener() {
            @Override
            public void onImageReady() {
                FinishColoringActivity.this.onFillEventFinished();
            }
        });

        fillImageView.setFillData(colorFillData);
        replayBitmap = replayBmp;
    }

    /**
     * Runs when the fill image is ready: the Lottie path starts the replay when its animation
     * ends, otherwise the replay starts after a fixed 1000 ms.
     */
    private void onFillEventFinished() {
        if (!isAlive()) {
            return;
        }

        if (!tryLoadComposition()) {
            handler.postDelayed(this::onDelayedReplay, 1000L);
        }
    }

    private void onDelayedReplay() {
        if (isAlive()) {
            startReplayFlow();
        }
    }

    /**
     * The thumbnail is hidden because the fill view now shows the picture. Regions are loaded off
     * the main thread and delivered through handler.
     */
    private void startReplayFlow() {
        // The thumbnail is only cleared and hidden, not removed from the layout.
        thumbImageView.setImageDrawable(null);
        thumbImageView.setVisibility(View.GONE);
        regionLoader = new RegionListLoader(levelId, handler, this::onRegionsLoaded);
        new Thread(regionLoader).start();
    }

    /**
     * replayReady is set before pendingExport runs, so that a video export deferred in handleContinue now
     * finds the regions and the replay bitmap in place. pendingExport is cleared so it runs at most once.
     */
    private void onRegionsLoaded(List<FillRegion> regions) throws Exception {
        if (!isAlive()) {
            return;
        }
        colorRegions = regions;
        replayReady = true;
        // The first replay starts before the deferred export runs.
        startFillReplay(this::resumeLottie);

        if (pendingExport != null) {
            pendingExport.run();
            pendingExport = null;
        }
        // Particles are posted after the replay and any export have been started.
        handler.post(this::startParticles);
    }

    /**
     * Replays the coloring: the old player is destroyed, the Lottie view hidden and fillPaused
     * set, and the last task undone. The new scheduler starts only after the custom action's
     * onDone has cleared the edited bitmap, and finish runs once the scheduler reports the replay
     * is done.
     */
    private void startFillReplay(Runnable finish) {
        if (replayPlayer != null) {
            replayPlayer.destroy();
        }
        pauseLottie();

        // undoLastTask runs before the scheduler is built, and the scheduler starts only from
        // onFillReadyForReplay.
        fillImageView.undoLastTask();
        replayPlayer = new ReplayScheduler(colorRegions, fillImageView, () -> onReplayReady(finish));

        FillEvent eventAdapter = new FillEvent();
        eventAdapter.onDone = this::onFillReadyForReplay;
        fillImageView.executeCustomAction(eventAdapter);
    }

    /**
     * Passed to ReplayScheduler as its callback; it queues one more custom action on the fill
     * view, whose onDone posts finish to the main thread if the activity is still alive.
     */
    private void onReplayReady(Runnable finish) {
        FillEvent eventAdapter = new FillEvent();
        eventAdapter.onDone = () -> postIfActive(finish);

        if (isAlive()) {
            fillImageView.executeCustomAction(eventAdapter);
        }
    }

    private void postIfActive(Runnable r) {
        if (isAlive()) {
            handler.post(r);
        }
    }

    /**
     * Clears the edited bitmap and then posts the start, so the player starts in a later main-loop
     * pass.
     */
    private void onFillReadyForReplay() {
        if (!isAlive()) {
            return;
        }
        fillImageView.clearEditedBitmap();
        handler.post(this::advanceReplay);
    }

    private void advanceReplay() {
        replayPlayer.start();
    }

    /**
     * Ends a replay: clears fillPaused, shows the replay button and replays the Lottie view, which
     * loops once its first play has ended.
     */
    private void resumeLottie() {
        if (!isAlive()) {
            return;
        }

        fillPaused = false;
        showReplayButton(true);
        if (compositionReady) {
            lottieView.setVisibility(View.VISIBLE);
            lottieView.playAnimation();
        }
    }

    /**
     * Starts a replay: sets fillPaused so lifecycle callbacks drive the player, then hides the
     * replay button and the Lottie view.
     */
    private void pauseLottie() {
        if (!isAlive()) {
            return;
        }

        fillPaused = true;
        showReplayButton(false);
        if (compositionReady) {
            lottieView.pauseAnimation();
            lottieView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void onEmptyHook() {
    }

    /**
     * Shows today's count only from the second day after first use and only for A/B value "b" of
     * "dayrank"; errors are ignored.
     */
    private void loadDayRank() {
        int days = UserDateManager.daysSinceFirstCreate();
        if (days <= 0) {
            return;
        }

        String key = ABTestManager.getInstance().getString("dayrank", "a");
        if (!"b".equals(key)) {
            return;
        }

        Observable.create(FinishColoringActivity::fetchDayRank)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showDayRank, FinishColoringActivity::ignoreDayRankError);
    }

    /**
     * Counts finished works between the start of today and the start of tomorrow, as given by
     * TimeUtils.dayStart.
     */
    private static void fetchDayRank(ObservableEmitter<Integer> e) throws Exception {
        long time = System.currentTimeMillis();
        long start = TimeUtils.dayStart(time);
        long end = TimeUtils.dayStart(time + TimeUnit.DAYS.toMillis(1));
        e.onNext(DataRepository.getInstance().getDatabase().myWorkDao().countFinishedBetween(start, end));
    }

    private static void ignoreDayRankError(Throwable it) throws Exception {
        //Ignore error
    }

    private void showDayRank(Integer value) throws Exception {
        TextView textView = findViewById(R.id.curDayRecord);
        // Numbers in the message are highlighted in this green.
        int color = Color.rgb(0x2c, 0xaa, 0x4b);
        NumberHighlighter.highlightNumbers(textView, getString(R.string.today_record, value + "", formatDayRankPercent(value)), color);
    }

    /**
     * Returns a percentage with two decimals, always with a dot thanks to Locale.US. Example:
     * value 1 gives 0.3 + a random term below 0.05, so 30.00% to 35.00%; value 10 gives about
     * 82.96% to 83.46%; from 21 the sum passes the 0.9999 cap, so the result is 99.99%. Zero gives
     * 0.00%.
     */
    private String formatDayRankPercent(int value) {
        Random random = new Random();
        double score;
        if (value == 0){
            score = 0;
        }
        else{
            score = Math.min(0.3+ .23*Math.log(value) + random.nextFloat()*(.05/value), 0.9999) * 100;
        }
        return String.format(Locale.US, "%.2f%%", score);
    }

    /**
     * fromType values 3, 4 and 5 are the ones that allow the hidden-colored dialog.
     */
    private boolean isFromShareSource() {
        return fromType == 3
                || fromType == 4
                || fromType == 5;
    }

    /**
     * The query runs only for those sources, when the A/B value "hidecolored" is not "off" and the
     * hidden setting is not positive; the subscription is added to disposables.
     */
    private void checkHiddenColored() {
        if (!isFromShareSource()) {
            return;
        }

        String key = ABTestManager.getInstance().getString("hidecolored", "off");
        if ("off".equals(key)) {
            return;
        }

        if (SettingPrefs.getHidden() > 0) {
            return;
        }

        Disposable d = Observable.create(FinishColoringActivity::queryHiddenColored)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showColoredHiddenDialog, FinishColoringActivity::ignoreFillError);
        disposables.add(d);
    }

    /**
     * Emits true when the stored preference flag is false and at least 20 works are finished; with
     * 19 it emits false.
     */
    private static void queryHiddenColored(ObservableEmitter<Boolean> e) throws Exception {
        boolean bulkCompleted = !Prefs.getBoolean("i_c_p_h_d_s", false)
                && (DataRepository.getInstance().getDatabase().myWorkDao().countFinished() >= 20);
        e.onNext(bulkCompleted);
    }

    private static void ignoreFillError(Throwable it) throws Exception {
        //Ignore error
    }

    /**
     * A true result queues the dialog in DialogTaskPool instead of showing it directly.
     */
    private void showColoredHiddenDialog(Boolean show) throws Exception {
        if (show) {
            DialogTaskPool.Task task = new DialogTaskPool.Task() {
                @Override
                public void show(Context context, FragmentManager fragmentManager) {
                    new ColoredPicHiddenDialog().show(fragmentManager, "colored_pic_hidden");
                }
            };
            DialogTaskPool.getInstance().addTask(task);
        }
    }


    /**
     * Static, so the flag is shared by every instance for the life of the process; nothing in this
     * class resets it.
     */
    private static boolean broadcastSent;
    /**
     * Sends the local "one_pic_finished" broadcast from onDestroy, but only the first time in the
     * process.
     */
    private void sendFinishBroadcast(){
        // Keep the FIRST message.
        if(!broadcastSent){
            broadcastSent =true;
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("one_pic_finished"));
        }
    }
}
