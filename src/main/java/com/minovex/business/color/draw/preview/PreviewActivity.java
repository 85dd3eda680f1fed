/*
 * Shows a finished or partly coloured artwork in a preview panel with action buttons, after
 * another screen starts this activity with a base parameter in its intent. onCreate reads that
 * parameter and builds the left and right button lists from dialogType. After the first layout
 * pass, stage2 sizes and centres the image card, and stage3 loads either a static image or, when
 * an archive exists, the region list and a fill view. On the fill path the replay starts only
 * after both isFillEnd and isCompositionEnd are set, and when the replay finishes the Lottie
 * animation loops. Button taps reach doOperation, which saves, shares, restarts, deletes,
 * continues, sets the wallpaper or exports a video. tearDown sets isDestroy, which every
 * asynchronous callback checks before it touches views.
 */
package com.minovex.business.color.draw.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovex.ImageLoader;
import com.minovex.analyze.ActionAnalytics;
import com.minovex.analyze.AnalyzeEvents;
import com.minovex.analyze.ColorEventLogger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.ads.VersionComparator;
import com.minovex.business.color.draw.InterstitialFlowManager;
import com.minovex.business.color.draw.lottie.CompositionLoadTask;
import com.minovex.business.color.draw.dialog.ColorImageLoadTask;
import com.minovex.business.color.draw.dialog.RegionListLoader;
import com.minovex.business.color.draw.finish.QuotesDialog;
import com.minovex.business.color.draw.hint.ImageSaver;
import com.minovex.business.color.draw.hint.ReplayScheduler;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.record.ArtifactRecorder;
import com.minovex.business.color.share.QuotesShareHelper;
import com.minovex.business.daily.jgs.JigsawStateEnvelope;
import com.minovex.business.tiktok.widget.TiktokProgressView;
import com.minovex.business.videoshare.TiktokVideoShareHelper;
import com.minovex.cloud.sync.CloudSync;
import com.minovex.cloud.user.CloudUserHelper;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.data.model.source.ColorFillData;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.color.fill.view.gestures.GestureEvents;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.image.ColorDrawLauncher;
import com.minovex.common.image.EmptyLaunchCallback;
import com.minovex.common.share.ImageShareTask;
import com.minovex.common.widget.WatermarkView;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.library.base.ToastUtils;
import com.minovex.ui.dialog.BottomConfirmDialog;
import com.minovex.ui.widget.PrintTextView;
import com.minovex.ui.widget.QuoteTyper;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.paintitfunny.colorbynumber.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity {
    /**
     * Read from the optional "enterp" extra. Only onBackPressed uses it, for the shared-element
     * return transition name.
     */
    @Nullable
    private EnterAnimParam enterAnimParam;
    /**
     * Read from the "basep" extra. onCreate finishes without building any views when it is
     * missing, so every later method assumes it is non-null, except onDestroy, which checks it.
     */
    private EnterBaseParam param;
    @Nullable
    private JigsawStateEnvelope jigsawState;

    private FrameLayout rootView;
    private ConstraintLayout csImage;

    private ImageView ivImage;

    private FrameLayout fClose;
    private View hint;
    private FrameLayout fWp;
    @Nullable
    private ImageView ivAnimBg;
    @Nullable
    private ImageView ivQuotesBg;
    private ActionButtons actionButton;
    private TextButtons textButtons;
    private WatermarkView wmView;
    @Nullable
    private ProgressBar progressBar;
    /**
     * Set by stage2. onOperationClick and onTextButtonClick ignore every tap until then, so no
     * button acts before the card has its final layout.
     */
    private boolean isAnimationEnd = false;
    private boolean isEnterEnd;
    /**
     * Cleared in stage2 and cancelled in tearDown when set.
     */
    private Animator animator;
    /**
     * Created in onCreate on the main thread, so callbacks posted to it run on the UI thread.
     * tearDown removes all of its pending messages at once.
     */
    private Handler handler;
    /**
     * Set only from a non-empty region list in startLoadImage(stub, regions). initPlayer hands it
     * to the ReplayScheduler.
     */
    @Nullable
    private List<FillRegion> fillRegions;
    /**
     * Volatile because load tasks and the region loader finish outside the normal lifecycle calls.
     * They read it to drop results that arrive after tearDown.
     */
    private volatile boolean isDestroy = false;
    private volatile boolean isReplaying = false;

    /**
     * The exit bitmap that onImageReady receives, which may be null. exportVideo passes it to the
     * video export for coloured artworks.
     */
    private Bitmap lastBitmap; // last result
    /**
     * Created lazily by ShareHelper on the first continue or restart. onDestroy cancels any launch
     * it still has pending.
     */
    private ColorDrawLauncher colorDrawLauncher;
    private QuotesDialog quotesDialog;
    /**
     * When true, onStubLoad shows no spinner, and onBackPressed animates the image back with a
     * shared-element transition.
     */
    private boolean isOpenFromGallery;
    /**
     * Set to true together with fillRegions. exportVideo uses it to choose between exporting now
     * and storing the request in pendingExport.
     */
    private boolean isFillLoaded;
    /**
     * The task that renders the quote image. shareBitmap refuses to start another one while this
     * one is RUNNING, and tearDown cancels it.
     */
    private ImageShareTask shareTask;
    private QuotesShareHelper quotesShareHelper;

    /**
     * The two gates for the replay: the fill view has reported its event (isFillEnd), and the
     * composition ended or its one-second timer fired (isCompositionEnd). tryStartReplay needs
     * both.
     */
    boolean isFillEnd;
    boolean isCompositionEnd;

    /**
     * Gives the width of the image card, which stage2 also uses to centre the card horizontally.
     * Wallpaper artworks use a different dimension resource from other artworks.
     */
    private int getImageSquareSize() {
        if (param.isWallpaper()) {
            return getResources().getDimensionPixelSize(R.dimen.s216);
        }
        return getResources().getDimensionPixelSize(R.dimen.s306);
    }

    /**
     * Gives the height of the image card. For non-wallpaper artworks, isStart=true (stage2 passes
     * showQuotes()) selects the s356 resource instead of s306. Wallpaper artworks get s363 for
     * either value.
     */
    private int getQuotesHeight(boolean isStart) {
        if (isStart) {
            if (param.isWallpaper()) {
                return getResources().getDimensionPixelSize(R.dimen.s363);
            }
            return getResources().getDimensionPixelSize(R.dimen.s356);
        } else {
            if (param.isWallpaper()) {
                return getResources().getDimensionPixelSize(R.dimen.s363);
            }
            return getResources().getDimensionPixelSize(R.dimen.s306);
        }
    }

    /**
     * Returns the margins in the order left, top, right, bottom, which is the order stage2 writes
     * them into ivImage. Only for non-wallpaper artworks does the bottom margin depend on
     * hasQuotes (s70 or s20).
     */
    private int[] getImageMargins(boolean hasQuotes) {
        Resources resources = getResources();
        if (param.isWallpaper()) {
            int marginSmall = resources.getDimensionPixelSize(R.dimen.s16);
            int marginBig = resources.getDimensionPixelSize(R.dimen.s15);
            return new int[]{marginBig, marginSmall, marginBig, resources.getDimensionPixelSize(R.dimen.s16)};
        }
        int marginSmall = resources.getDimensionPixelSize(R.dimen.s16);
        int marginBig = resources.getDimensionPixelSize(R.dimen.s18);
        int bottomMargin = resources.getDimensionPixelSize(hasQuotes ? R.dimen.s70 : R.dimen.s20);
        return new int[]{marginBig, marginSmall, marginBig, bottomMargin};
    }

    /**
     * Height of the whole centred block: the button area plus a fixed s61 part plus the card
     * height. The button area is 0 with no right-hand buttons, s72 with one and s131 with two or
     * more, so operationsRight must be filled by initOpRes before this runs.
     */
    private int getTotalHeight(boolean isStart) {
        Resources resources = getResources();
        int buttonAreaHeight = 0;
        int numBtn = operationsRight.size();
        if (numBtn == 1) {
            buttonAreaHeight = resources.getDimensionPixelSize(R.dimen.s72);
        } else if (numBtn > 1) {
            buttonAreaHeight = resources.getDimensionPixelSize(R.dimen.s131);
        }
        int start = resources.getDimensionPixelSize(R.dimen.s61);

        return buttonAreaHeight + start + getQuotesHeight(isStart);
    }

    /**
     * Centres the block vertically. For a 2000 px root and a 1200 px block the top margin is (2000
     * - 1200) / 2 = 400. An unmeasured root (height 0) falls back to the display height, and the
     * result is negative when the block is taller than the root.
     */
    private int getCsMarginTop(boolean isStart) {
        int rootHeight = rootView.getHeight();
        if (rootHeight == 0) {
            rootHeight = getWindowManager().getDefaultDisplay().getHeight();
        }
        final int totalHeight = getTotalHeight(isStart);
        return (rootHeight - totalHeight) / 2;
    }

    /**
     * Places the hint row under the card with a small s9 gap. With a top of 400, a card of 900 and
     * a gap of 27 it lands at 400 + 900 + 27 = 1327.
     */
    private int getHintTop(boolean isStart) {
        final int startY = getCsMarginTop(isStart);
        final int cImageHeight = getQuotesHeight(isStart);
        return startY + cImageHeight + getResources().getDimensionPixelSize(R.dimen.s9);
    }

    /**
     * True only while the activity is neither finishing nor destroyed and its root view is still
     * attached. Delayed work checks this before it touches views.
     */
    private boolean isPanelCanDisplay() {
        return !isFinishing() && !isDestroyed() && rootView.getParent() != null;
    }

    /**
     * Runs from showView's rootView.post, so the root already has its measured width and height.
     * It sets isAnimationEnd first so that the buttons accept taps, then lays out the card and the
     * hint, and posts stage3 to run after these layout changes.
     */
    private void stage2() {
        isAnimationEnd = true;
        animator = null;
        final int squareSize = getImageSquareSize();
        final int startHeight = getQuotesHeight(param.showQuotes());
        int startMarginTop = getCsMarginTop(param.showQuotes());
        // Centres the card horizontally. A 1080 px wide root with a 918 px card gives (1080 - 918)
        // / 2 = 81.
        float startMarginLeft = (rootView.getWidth() - squareSize) / 2f;
        float hintTop = getHintTop(param.showQuotes());

        // make visible
        if (ivQuotesBg != null) {
            ivQuotesBg.setAlpha(1);
        }
        if (ivAnimBg != null) {
            ivAnimBg.setAlpha(1);
        }
        hint.setAlpha(1);
        fClose.setAlpha(1);

        // reset start state
        RelativeLayout.LayoutParams csLp = new RelativeLayout.LayoutParams(squareSize, startHeight);
        csLp.topMargin = startMarginTop;
        csLp.setMarginStart((int) startMarginLeft);

        csImage.setLayoutParams(csLp);
        final RelativeLayout.LayoutParams hintLp = (RelativeLayout.LayoutParams) hint.getLayoutParams();
        hintLp.topMargin = (int) hintTop;
        hint.setLayoutParams(hintLp);

        final int[] imageMargins = getImageMargins(param.showQuotes());
        final ConstraintLayout.LayoutParams imageLp = (ConstraintLayout.LayoutParams) ivImage.getLayoutParams();
        imageLp.leftMargin = imageMargins[0];
        imageLp.topMargin = imageMargins[1];
        imageLp.rightMargin = imageMargins[2];
        imageLp.bottomMargin = imageMargins[3];
        ivImage.setLayoutParams(imageLp);

        // The watermark is bound only for non-wallpaper artworks. Its click callback,
        // onWatermarkClick, does nothing.
        if (param.sizeType != WALLPAPER_CH && wmView != null) {
            wmView.bind(param.id, "finish_dlg", param.isComplete, this::onWatermarkClick, this);
        }

        // The wallpaper button appears only for complete wallpaper artworks. Its click goes
        // through onOperationClick, so it is gated like the other buttons.
        if (param.sizeType == WALLPAPER_CH) {
            if (param.isComplete) {
                fWp.setVisibility(View.VISIBLE);
                fWp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOperationClick(BTN_SET_WP);
                    }
                });
            }
        }

        handler.post(this::stage3);
    }

    /**
     * Uses the shared ViewStub, which can be inflated only once, so exactly one of
     * startLoadImage(stub) and onStubLoad may run per activity. With an archive, a new thread runs
     * RegionListLoader, which is given the handler and a callback. Meanwhile listInit shows the
     * saved image and starts the composition.
     */
    private void stage3() {
        ViewStub stubImage = findViewById(R.id.iv_stub);
        if (!param.hasArchive) {
            startLoadImage(stubImage);
        } else {
            RegionListLoader task = new RegionListLoader(param.id, handler, list -> {
                startLoadImage(stubImage, list);
            });
            new Thread(task).start();
            listInit();
        }
    }

    /**
     * An empty or null region list falls back to static image loading on the same stub. A
     * non-empty list takes the fill path, and a call that arrives after tearDown does nothing.
     */
    private void startLoadImage(final ViewStub stubImage, List regions) {
        if (isDestroy) {
            return;
        }
        if (regions == null || regions.isEmpty()) {
            startLoadImage(stubImage);
        } else {

            // Set before onStubLoad so that an export requested from now on runs at once instead
            // of being stored.
            isFillLoaded = true;
            fillRegions = (List<FillRegion>) regions;
            onStubLoad(stubImage);

            // run an export that was requested before the regions were ready
            if (pendingExport != null) {
                pendingExport.run();
                // Cleared after it runs, so a stored request fires only once.
                pendingExport = null;
            }
        }
    }


    /**
     * Created lazily by doOperation and getQuotesDialog. onRestartConfirm and onDeleteConfirm use
     * it without a null check; they are safe only because their dialogs are opened from
     * doOperation after it exists.
     */
    private ShareHelper shareHelper;

    /**
     * Listener for ColorImageLoadTask. canRender lets the task check whether the activity can
     * still show anything, and getFillView hands it the fill view that onStubLoad inflated.
     */
    private class FillCallback implements ColorImageLoadTask.ColorImageLoadListener {
        @Override
        public boolean canRender() {
            return !isDestroy && isPanelCanDisplay();
        }

        @Override
        public FillColorImageView getFillView() {
            return fillColorImageView;
        }

        @Override
        public void onImageReady(ColorFillData colorData, @Nullable Bitmap exitBitmap) {
            if (isDestroy || !isPanelCanDisplay()) {
                return;
            }

            assert fillColorImageView != null;
            fillColorImageView.setOnImageEventListener(new GestureEvents.ImageEventListener() {
                @Override
                public void onEvent() {
                    if (isDestroy) {
                        return;
                    }
                    fillColorImageView.setVisibility(View.GONE);
                    isFillEnd = true;
                    tryStartReplay();
                }
            });

            fillColorImageView.setFillData(colorData);
            // the picture is ready: its spinner goes also when no saved image hid it (a cleared cache)
            hideProgress();
            // Kept for exportVideo, which passes it to the export for coloured artworks.
            lastBitmap = exitBitmap;
        }

        @Override
        public void onError() {

        }
    }

    /**
     * Shows the saved image file in ivImage right away. On the next handler turn it either plays
     * the composition, which sets isCompositionEnd when the animation ends, or sets the flag after
     * a fixed 1000 ms when no composition exists.
     */
    private void listInit() {
        setLoadNormalBitmap();
        handler.post(() -> {
            if (isPanelCanDisplay()) {
                Runnable nextStage = () -> {
                    isCompositionEnd = true;
                    tryStartReplay();
                };
                if (!compositionHandle(nextStage)) {
                    handler.postDelayed(nextStage, 1000L);
                }
            }
        });
    }

    /**
     * Called from onBackPressed, finishWithoutAnim and onDestroy, so it can run more than once.
     * isDestroy is set first so that callbacks racing with the cleanup see it. Removing every
     * handler message drops stage3, queued replay starts, the delayed composition gate and queued
     * hideProgress calls.
     */
    private void tearDown() {
        isDestroy = true;
        if (animator != null) {
            animator.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        if (replayScheduler != null) {
            replayScheduler.destroy();
        }
        if (fillColorImageView != null) {
            fillColorImageView.destroy();
        }

        if (colorImageLoadTask != null) {
            colorImageLoadTask.cancel(true);
            colorImageLoadTask.release();
        }

        if (compositionLoadTask != null) {
            compositionLoadTask.cancel(true);
        }

        if (lottieView != null) {
            lottieView.setImageDrawable(null);
        }

        if (shareTask != null) {
            shareTask.cancel(true);
        }
        if (quotesPanel != null) {
            quotesPanel.stopTyping();
        }
        if (quotesShareHelper != null) {
            quotesShareHelper.release();
        }

        if (videoShareHelper != null) {
            videoShareHelper.destroy();
        }
    }

    /**
     * Called from tryStartReplay and from an accepted video export. Each call destroys any earlier
     * scheduler and builds a new one, so the replay restarts from scratch. When the replay ends,
     * lottieLoop is posted to the main thread unless the activity is already torn down.
     */
    private void initPlayer() {
        if (isDestroy) {
            return;
        }

        assert fillColorImageView != null;
        if (replayScheduler != null) {
            replayScheduler.destroy();
        }
        replayScheduler = new ReplayScheduler(fillRegions, fillColorImageView, new Runnable() {
            @Override
            public void run() {
                if (isDestroy) {
                    return;
                }

                handler.post(() -> {
                    lottieLoop();
                });

            }
        });

        // The fill view shows the replay: the static image and the Lottie view are hidden, and the
        // edited bitmap is cleared before the scheduler starts on the next handler turn.
        Runnable showDrawTask = () -> {
            if (!isPanelCanDisplay()) {
                return;
            }

            ivImage.setVisibility(View.INVISIBLE);
            if (lottieView != null) {
                lottieView.setVisibility(View.GONE);
            }
            fillColorImageView.setVisibility(View.VISIBLE);
            fillColorImageView.clearEditedBitmap();
            handler.post(() -> {
                startReplayTask();
            });
        };

        // View.post queues the task on the UI thread; if the view is not attached yet, it waits
        // until the view is attached.
        fillColorImageView.post(showDrawTask);

        // Runs right away, before showDrawTask, so the quote typing restarts as the replay is
        // queued.
        stopInfiniteLottie();
    }

    /**
     * Expects replayScheduler to be set. initPlayer is the only place that posts this call, and it
     * always assigns the scheduler first.
     */
    private void startReplayTask() {
        replayScheduler.start();
    }


    /**
     * Both Glide caches are skipped, so the saved file is read again on every call. When the file
     * is missing or the activity is ending, the spinner is hidden at once if it exists.
     */
    private void setLoadNormalBitmap() {
        File imageFile = ArtifactFiles.getImageFile(param.id);
        if (imageFile.exists() && !isFinishing() && !isDestroyed()) {
            ImageLoader.with(PreviewActivity.this)
                    .load(imageFile).priority(Priority.IMMEDIATE)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new com.bumptech.glide.request.target.ImageViewTarget<Drawable>(ivImage) {
                        @Override
                        protected void setResource(@Nullable Drawable resource) {
                            if (resource != null) {
                                ivImage.setImageDrawable(resource);
                            }
                            // Runs even when the resource is null, so the spinner goes away
                            // whether or not a drawable arrived.
                            handler.post(() -> PreviewActivity.this.hideProgress());
                        }
                    });
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When onStubLoad did not set progressBar (opened from the gallery, or the static path), it is
     * looked up here. In every case ivImage is made visible again.
     */
    private void hideProgress() {
        if (!isDestroy && isPanelCanDisplay()) {
            if (progressBar == null) {
                Log.i("cml", "progressBar:" + progressBar);
                progressBar = findViewById(R.id.progress_image);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            ivImage.setVisibility(View.VISIBLE);
        }
    }

    // Hides the static placeholder image; called once the preview image has loaded or failed.
    private void onLoadFailed(int stage) {
        if (!isDestroy && isPanelCanDisplay()) {
            ivImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Left entries are icon buttons plus at most one video button, which is always last. Right
     * entries are text buttons. initOpRes fills both lists before ActionButtons, TextButtons or
     * getTotalHeight read them.
     */
    private List<Integer> operationsLeft = new ArrayList<>();
    private List<Integer> operationsRight = new ArrayList<>();


    /**
     * On RUNNING_CRITICAL, the heavy parts are released much as in tearDown. isDestroy and
     * pending handler messages are left alone, and the fill view is detached and hidden rather
     * than destroyed.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Every other trim level only reaches the superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            if (colorImageLoadTask != null) {
                colorImageLoadTask.cancel(true);
                colorImageLoadTask.release();
            }
            if (replayScheduler != null) {
                replayScheduler.destroy();
            }

            if (fillColorImageView != null) {
                fillColorImageView.onDetach();
                fillColorImageView.setVisibility(View.INVISIBLE);
            }
            if (compositionLoadTask != null) {
                compositionLoadTask.cancel(true);
            }

            if (lottieView != null) {
                lottieView.setImageDrawable(null);
            }

            if (shareTask != null) {
                shareTask.cancel(true);
            }

            if (quotesPanel != null) {
                quotesPanel.stopTyping();
            }

            if (quotesShareHelper != null) {
                quotesShareHelper.release();
            }

            if (videoShareHelper != null) {
                videoShareHelper.destroy();
            }
        }
    }

    /**
     * Static path. It tries, in order, a saved gif, a saved image file, the remote artifactUrl and
     * finally a plain colour drawable, and the first match returns. Every success posts
     * onLoadFailed, which hides ivImage so that the inflated view is not covered by it.
     */
    private void startLoadImage(final ViewStub stubImage) {
        stubImage.setLayoutResource(R.layout.layout_dialog_iv);
        ImageView imageView = stubImage.inflate().findViewById(R.id.imageView);
        String id = param.id;
        imageView.setVisibility(View.INVISIBLE);
        // The quote panel is created here on the static path. On the fill path, stopInfiniteLottie
        // creates it instead.
        if (param.showQuotes()) {
            quotesPanel = new QuotesPanel();
            quotesPanel.findViews();
            quotesPanel.startTyping();
        }

        File gifFile = ArtifactFiles.getGifFile(id);
        if (gifFile.exists()) {
            ImageLoader.with(this).asGif().load(gifFile)
                    .into(new com.bumptech.glide.request.target.ImageViewTarget<com.bumptech.glide.load.resource.gif.GifDrawable>(imageView) {
                        @Override
                        protected void setResource(@Nullable com.bumptech.glide.load.resource.gif.GifDrawable resource) {
                            if (resource != null) {
                                imageView.setImageDrawable(resource);
                                imageView.setVisibility(View.VISIBLE);
                                handler.post(() -> PreviewActivity.this.onLoadFailed(1));
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            handler.post(() -> PreviewActivity.this.onLoadFailed(1));
                        }
                    });
            return;
        }

        File imageFile = ArtifactFiles.getImageFile(id);
        // This branch has no failure override, so a failed load of the image file leaves ivImage
        // as it is.
        if (imageFile.exists()) {
            ImageLoader.with(this).load(imageFile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new com.bumptech.glide.request.target.ImageViewTarget<Drawable>(imageView) {
                        @Override
                        protected void setResource(@Nullable Drawable resource) {
                            if (resource != null) {
                                imageView.setImageDrawable(resource);
                                imageView.setVisibility(View.VISIBLE);
                                handler.post(() -> PreviewActivity.this.onLoadFailed(2));
                            }
                        }
                    });
            return;
        }

        // Shows the progress_image spinner, which is hidden only when a drawable arrives. A failed
        // load still posts the call that hides ivImage.
        if (!TextUtils.isEmpty(param.artifactUrl)) {
            ProgressBar imageProgress = findViewById(R.id.progress_image);
            imageProgress.setVisibility(View.VISIBLE);
            ImageLoader.with(this).load(param.artifactUrl).placeholder(new ColorDrawable(-7829368))
                    .into(new com.bumptech.glide.request.target.ImageViewTarget<Drawable>(imageView) {
                        @Override
                        protected void setResource(@Nullable Drawable resource) {
                            if (resource != null) {
                                imageView.setImageDrawable(resource);
                                imageProgress.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                                handler.post(() -> PreviewActivity.this.onLoadFailed(3));
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            handler.post(() -> PreviewActivity.this.onLoadFailed(3));
                        }
                    });
            return;
        }

        // Nothing is available to load, so the colour drawable is shown and ivImage is hidden
        // right away, without a post.
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(new ColorDrawable(-7829368));
        onLoadFailed(-1);
    }

    /**
     * Fill path. The spinner is shown unless the preview was opened from the gallery; hideProgress
     * removes it once a saved image or the fill data is ready. Touch input is turned off for the
     * fill view, and the loaded data comes back through FillCallback.
     */
    private void onStubLoad(final ViewStub stubImage) {
        if (!isOpenFromGallery) {
            progressBar = findViewById(R.id.progress_image);
            progressBar.setVisibility(View.VISIBLE);
        }

        stubImage.setLayoutResource(R.layout.layout_dialog_fiv);

        View inflate = stubImage.inflate();
        fillColorImageView = inflate.findViewById(R.id.fillColorImageView);

        fillColorImageView.setEnableTouch(false);

        colorImageLoadTask = new ColorImageLoadTask(
                new FillCallback(), param.id,
                param.colorType, param.sizeType, param.usePdf);

        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queueing behind other
        // AsyncTasks on the default serial executor.
        colorImageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The handler is created before any early return, because tearDown always uses it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_color_preview);

        rootView = findViewById(R.id.f_root);

        handler = new Handler();
        if (getIntent() == null) {
            finish();
            return;
        }

        // Optional; without it, onBackPressed uses no shared-element transition.
        Serializable ep = getIntent().getSerializableExtra("enterp");
        if (ep != null) {
            this.enterAnimParam = (EnterAnimParam) ep;
        }

        Serializable bp = getIntent().getSerializableExtra("basep");
        if (bp != null) {
            this.param = (EnterBaseParam) bp;
            // The jigsaw state is read only when the base parameter exists.
            jigsawState = getIntent().getParcelableExtra("jgs");
        } else {
            finish();
            return;
        }

        // Pairs with the close event that onDestroy sends for the same analyzeTag.
        if (this.param.isComplete) {
            PbnAnalyze.DialogsContainer.finishPic.showFinishPic(this.param.analyzeTag);
        } else {
            PbnAnalyze.DialogsContainer.coloredPic.showColoredPic(this.param.analyzeTag);
        }

        // Must come before the button helpers, which read the operation lists. An unknown
        // dialogType makes initOpRes throw here.
        initOpRes();

        csImage = findViewById(R.id.cs_image);
        ivImage = findViewById(R.id.iv_image);
        fClose = findViewById(R.id.f_close);
        hint = findViewById(R.id.l_bottom);
        fWp = findViewById(R.id.f_wallpaper);
        fClose.setOnClickListener(this::onCloseClick);
        // The close frame's first child must be an ImageView, which receives the touch feedback.
        fClose.setOnTouchListener(new TouchFeedbackListener((ImageView) fClose.getChildAt(0)));

        actionButton = new ActionButtons();
        actionButton.findViews();
        actionButton.initButtons();
        textButtons = new TextButtons();
        textButtons.findViews();
        textButtons.initButtons();

        wmView = findViewById(R.id.watermark);

        if (enterAnimParam != null) {
            int sdkInt = Build.VERSION.SDK_INT;
        }
        // Schedules stage2 for after the first layout pass.
        showView();
    }

    private void onCloseClick(View view) {
        close();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!isPanelCanDisplay()) {
            return;
        }
        if (isReplaying && replayScheduler != null) {
            replayScheduler.start();
        }
        if (videoShareHelper != null) {
            videoShareHelper.onResume();
        }
        if (lottieView != null) {
            lottieView.resumeAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isPanelCanDisplay()) {
            return;
        }
        if (isReplaying && replayScheduler != null) {
            replayScheduler.stop();
        }
        if (videoShareHelper != null) {
            videoShareHelper.onPause();
        }
        if (lottieView != null) {
            lottieView.pauseAnimation();
        }
        if (quotesPanel != null && quotesPanel.quoteTyper != null) {
            quotesPanel.quoteTyper.stop();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);

        tearDown();
        // From the gallery on Lollipop and later, the transition name moves from the card to the
        // image, so the shared-element return animates the image alone for 300 ms. Every other
        // case turns the exit animation off.
        if (isOpenFromGallery && enterAnimParam != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                csImage.setTransitionName(null);
                ivImage.setTransitionName(enterAnimParam.tansname);
                ivImage.setVisibility(View.VISIBLE);
                Transition enterTransition = getWindow().getSharedElementEnterTransition();
                if (enterTransition != null) {
                    enterTransition.setDuration(300);
                }
            } else {
                overridePendingTransition(0, 0);
            }


        } else {
            overridePendingTransition(0, 0);
        }
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        tearDown();
        if (param != null) {
            if (param.isComplete) {
                PbnAnalyze.DialogsContainer.finishPic.closeFinishPic(param.analyzeTag);
            } else {
                PbnAnalyze.DialogsContainer.coloredPic.closeColoredPic(param.analyzeTag);
            }
        }
        if (colorDrawLauncher != null) {
            colorDrawLauncher.cancelPending();
        }

        if (lottieView != null) {
            lottieView.cancelAnimation();
            // The global Lottie composition cache is cleared only when a Lottie view was found
            // during this activity.
            com.airbnb.lottie.model.LottieCompositionCache.getInstance().clear();
        }
    }

    /**
     * Type 1: left is restart, delete and an optional video button; right is share and save. Type
     * 2: left is restart and delete; right is continue. Types 3, 5 and 7: left is restart and an
     * optional video button; right is share and save. Any other type throws. The video button,
     * when added, is always last, which ActionButtons.initButtons relies on.
     */
    private void initOpRes() {
        int type = param.dialogType;
        boolean isWallpaper = param.isWallpaper();
        if (type == 1) {
            if (isWallpaper) {
                operationsLeft.add(BTN_RESTART);
                operationsLeft.add(BTN_DELETE);
            } else {

                operationsLeft.add(BTN_RESTART);
                operationsLeft.add(BTN_DELETE);
            }

            // BTN_TIKTOK_VIDEO_SHARE replaces BTN_VIDEO_SHARE when both flags are set, so at most
            // one video tag is added.
            if (param.isVideoSupport) {
                if (param.isTiktokShareSupport) {
                    operationsLeft.add(BTN_TIKTOK_VIDEO_SHARE);
                } else {
                    operationsLeft.add(BTN_VIDEO_SHARE);
                }
            }

            operationsRight.add(BTN_SHARE_TO);
            operationsRight.add(BTN_SAVE);
        } else if (type == 2) {
            operationsLeft.add(BTN_RESTART);
            operationsLeft.add(BTN_DELETE);
            operationsRight.add(BTN_CONTINUE);
        } else if (type == 3 || type == 5 || type == 7) {
            if (isWallpaper) {

                operationsLeft.add(BTN_RESTART);
            } else {
                operationsLeft.add(BTN_RESTART);

            }

            if (param.isVideoSupport) {
                if (param.isTiktokShareSupport) {
                    operationsLeft.add(BTN_TIKTOK_VIDEO_SHARE);
                } else {
                    operationsLeft.add(BTN_VIDEO_SHARE);
                }
            }

            operationsRight.add(BTN_SHARE_TO);
            operationsRight.add(BTN_SAVE);
        } else if (type == 4 || type == 6) {
            throw new RuntimeException("Unknown type " + type);
        } else {
            throw new RuntimeException("Unknown type " + type);
        }
    }

    /**
     * Posting to the root view delays stage2 until the root has been measured, so its getWidth and
     * getHeight calls return real sizes.
     */
    private void showView() {
        isEnterEnd = false;
        rootView.post(new Runnable() {
            @Override
            public void run() {
                stage2();
            }
        });
    }

    /**
     * The export request made before the fill loaded. A later request replaces an earlier one, and
     * startLoadImage runs it once the regions are ready.
     */
    private Runnable pendingExport;
    @Nullable
    private ReplayScheduler replayScheduler;
    @Nullable
    private FillColorImageView fillColorImageView;

    @Nullable
    private ColorImageLoadTask colorImageLoadTask;

    /**
     * Called when either gate is set, so the second of the two calls starts the player. The zero
     * delay moves initPlayer to a later handler turn, outside the callback that set the gate.
     */
    private void tryStartReplay() {
        if (isCompositionEnd && isFillEnd) {
            handler.postDelayed(() -> {
                if (!isDestroy) {
                    initPlayer();
                }
            }, 0L);
        }
    }

    @Nullable
    private CompositionLoadTask compositionLoadTask;

    /**
     * Returns true when a composition exists for the id and its load task has started; nextStage
     * then runs at the end of the animation. False tells listInit to use its one-second timer.
     * With a null result, startComposition shows nothing and does not run nextStage, so
     * isCompositionEnd stays false.
     */
    private boolean compositionHandle(Runnable nextStage) {
        if (CompositionLoadTask.hasComposition(param.id)) {
            compositionLoadTask = new CompositionLoadTask(param.id, result -> {
                startComposition(nextStage, result);
            }, param.isComplete);
            compositionLoadTask.executeOnExecutor(CompositionLoadTask.executor);
            return true;
        } else {
            return false;
        }
    }

    @Nullable
    private LottieAnimationView lottieView;

    /**
     * Plays the composition once, with a repeat count of 0. Its end listener runs nextStage, which
     * opens the composition gate for the replay.
     */
    private void startComposition(Runnable nextStage, CompositionLoadTask.CompositionResult result) {
        if (result != null) {
            lottieView = findViewById(R.id.lottie_view);
            assert lottieView != null;
            lottieView.setVisibility(View.VISIBLE);
            lottieView.setRepeatCount(0);

            lottieView.setImageAssetDelegate(result.imageAssetDelegate);
            lottieView.setComposition(result.composition);
            lottieView.playAnimation();
            lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (nextStage != null) {
                        nextStage.run();
                    }
                }
            });
        }
    }

    @SuppressLint("WrongConstant")
    private void lottieLoop() {
        isLottieOnPlayInfinite = true;
        if (lottieView != null) {
            lottieView.setVisibility(View.VISIBLE);
            // repeat forever
            lottieView.setRepeatCount(-1);
            lottieView.removeAllAnimatorListeners();
            lottieView.playAnimation();
        }
    }

    /**
     * Clears the loop flag and, when quotes are shown, starts the quote typing, creating the panel
     * if the static path did not already create it.
     */
    private void stopInfiniteLottie() {
        isLottieOnPlayInfinite = false;
        if (param.showQuotes()) {
            if (quotesPanel == null) {
                quotesPanel = new QuotesPanel();
                quotesPanel.findViews();

                quotesPanel.startTyping();
            } else {
                quotesPanel.startTyping();
            }
        }
    }

    private boolean isLottieOnPlayInfinite;


    /**
     * Text buttons go through the same two checks as the icon buttons before they reach
     * doOperation.
     */
    private void onTextButtonClick(int tag) {
        if (!isAnimationEnd) {
            return;
        }

        if (!isPanelCanDisplay()) {
            return;
        }

        doOperation(tag);
    }

    /**
     * Goes through onBackPressed, so closing shares the same teardown and exit transition.
     */
    private void close() {
        onBackPressed();
    }

    /**
     * Used after a launch or a delete. tearDown runs before finish, and the exit animation is
     * turned off.
     */
    private void finishWithoutAnim() {
        tearDown();
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Keeps an ImageSaver and an ArtifactRecorder for the save, share, delete, continue and
     * restart actions. finishSave, shareOnline and shareArtwork each end with the activity
     * finishing once their work or launch completes.
     */
    private class ShareHelper {
        ImageSaver imageSaver;
        ArtifactRecorder artifactRecorder;


        ShareHelper(Activity activity) {
            imageSaver = new ImageSaver(activity);
            artifactRecorder = new ArtifactRecorder(activity);
        }

        public void saveToGallery(Activity activity, String id, boolean watermark) {
            imageSaver.share(rootView, id, watermark);
        }

        public void saveImage(String id, boolean watermark) {
            imageSaver.save(rootView, id, watermark);
        }

        /**
         * Delete path: the artwork is recorded, marked dirty for cloud sync, a deletion broadcast
         * is sent, and only then does the activity finish.
         */
        public void finishSave(String id, boolean usePdf) {
            artifactRecorder.record(id, usePdf);
            CloudSync.getInstance().markDirty(id);
            CloudUserHelper.broadcastDataDeleted();
            finishWithoutAnim();
        }

        /**
         * Continue path: opens the artwork through openChecked. When musicData is present, the
         * next interstitial is skipped first. The jigsaw state goes into the launch intent, and
         * the activity finishes once the screen has launched.
         */
        public void shareOnline(String id, int fromType) {
            if (colorDrawLauncher == null) {
                colorDrawLauncher = new ColorDrawLauncher();
            }
            if (!TextUtils.isEmpty(param.musicData)) {
                InterstitialFlowManager.skipNextInterstitial();
            }
            colorDrawLauncher.openChecked(PreviewActivity.this, param.id, true,
                    param.sizeType, param.colorType, param.isGradient, param.fromType, null,
                    param.musicData, param.bgTitle, param.bgDesc, new EmptyLaunchCallback() {
                        @Override
                        public void onLaunched() {
                            finishWithoutAnim();
                        }

                        @Override
                        public void onIntentPrepared(Intent intent, String from) {
                            if (jigsawState != null) {
                                intent.putExtra("jigsaw_state", jigsawState);
                            }
                            AnalyzeEvents.log(from, AnalyzeEvents.EventType.success, (Integer) null);
                        }
                    }, null, false, true);
        }

        /**
         * Restart path: the artifact is recorded only when a from-version is stored. Before the
         * launch, the selected jigsaw piece's artifact state is reset to 0, so selectedIndex must
         * be within imgProxies.
         */
        public void shareArtwork(final String id, final int operation) {
            String fromVersion = UserDateManager.getFromVersion();
            if (!TextUtils.isEmpty(fromVersion)) {
                VersionComparator.compareVersions(fromVersion, "2.1.2");
                artifactRecorder.record(id, param.usePdf);
            }

            if (colorDrawLauncher == null) {
                colorDrawLauncher = new ColorDrawLauncher();
            }
            colorDrawLauncher.open(PreviewActivity.this, param.id, true,
                    param.sizeType, param.colorType, param.isGradient, param.fromType, null,
                    param.musicData, new EmptyLaunchCallback() {
                        @Override
                        public void onLaunched() {
                            finishWithoutAnim();
                        }

                        @Override
                        public void onIntentPrepared(Intent intent, String from) {
                            if (jigsawState != null) {
                                jigsawState.imgProxies[jigsawState.selectedIndex].setArtifactState(0);
                                intent.putExtra("jigsaw_state", jigsawState);
                            }
                            AnalyzeEvents.log(from, AnalyzeEvents.EventType.success, (Integer) null);
                        }
                    }, null);
        }

    }

    /**
     * Returns the drawable and string resource ids for a tag, in that order. Continue and video
     * tags get drawable 0 because they appear only as text, and an unknown tag throws.
     */
    private static int[] getResByTag(int tag) {
        if (tag == BTN_RESTART) {
            return new int[]{R.drawable.ic_restart_new_2, R.string.pbn_common_btn_restart};
        } else if (tag == BTN_SAVE) {
            return new int[]{R.drawable.ic_download_circle, R.string.pbn_common_btn_download};
        } else if (tag == BTN_DELETE) {
            return new int[]{R.drawable.ic_delete_new_2, R.string.pbn_common_btn_delete};
        } else if (tag == BTN_SHARE_TO) {
            return new int[]{R.drawable.ic_share_circle, R.string.pbn_common_btn_share};
        } else if (tag == BTN_CONTINUE) {
            return new int[]{0, R.string.pbn_common_btn_continue};
        } else if (tag == BTN_VIDEO_SHARE
                || tag == BTN_TIKTOK_VIDEO_SHARE
        ) {
            return new int[]{0, R.string.pbn_gen_video};
        } else if (tag == BTN_SET_WP) {

            return new int[]{R.drawable.ic_wallpaper_new_2, R.string.pbn_common_btn_set_wallpaper};
        } else {
            throw new RuntimeException("getResByTag " + tag);
        }
    }


    /**
     * Fills the two text buttons from operationsRight. initOpRes adds at most two entries, so the
     * three cases here cover every list it builds.
     */
    private class TextButtons {
        TextView button0;
        TextView button1;

        void findViews() {
            button0 = findViewById(R.id.tv_btn0);
            button1 = findViewById(R.id.tv_btn1);
        }

        void initButtons() {
            int childCount = operationsRight.size();
            if (childCount == 0) {
                button0.setVisibility(View.GONE);
                button1.setVisibility(View.GONE);
            } else if (childCount == 1) {
                button0.setVisibility(View.VISIBLE);
                button1.setVisibility(View.GONE);
                init(0, operationsRight.get(0));
            } else if (childCount == 2) {
                button0.setVisibility(View.VISIBLE);
                button1.setVisibility(View.VISIBLE);
                init(0, operationsRight.get(0));
                init(1, operationsRight.get(1));
            }
        }

        private void init(int index, int tag) {
            TextView view;
            if (index == 0) {
                view = button0;
            } else {
                view = button1;
            }
            int[] res = PreviewActivity.getResByTag(tag);
            view.setText(res[1]);
            // Only the string resource is used; the drawable entry is ignored for text buttons.
            view.setOnClickListener(v -> onButtonClick(tag));
        }

        private void onButtonClick(int tag) {
            PreviewActivity.this.onTextButtonClick(tag);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private class ActionButtons {
        LinearLayout container;
        FrameLayout button0;
        FrameLayout button1;
        FrameLayout button2;
        FrameLayout[] buttons;
        TiktokProgressView animView;
        FrameLayout operationLayout;
        TextView operationTv;

        void findViews() {
            container = findViewById(R.id.l_action);
            button0 = ((FrameLayout) container.getChildAt(0));
            button1 = ((FrameLayout) container.getChildAt(1));
            button2 = ((FrameLayout) container.getChildAt(2));
            buttons = new FrameLayout[]{button0, button1, button2};

            operationLayout = (FrameLayout) container.getChildAt(3);
            animView = ((TiktokProgressView) operationLayout.getChildAt(0));
            operationTv = ((TextView) operationLayout.getChildAt(1));
        }

        @SuppressLint("ClickableViewAccessibility")
        void initButtons() {
            int childCount = operationsLeft.size();
            if (childCount == 0) {
                button0.setVisibility(View.GONE);
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);

                operationLayout.setVisibility(View.GONE);

            } else {


                int startI = 0;
                int startJ = 2;
                boolean hasVideoBtn = true;
                Integer lastTag = operationsLeft.get(childCount - 1);
                if (lastTag == BTN_VIDEO_SHARE) {
                    operationLayout.setVisibility(View.VISIBLE);
                    operationTv.setText(getResByTag(BTN_VIDEO_SHARE)[1]);
                    operationLayout.setOnClickListener(v -> onVideoClick(v));
                    operationLayout.setOnTouchListener(new TouchFeedbackListener(animView.getIvIcon()));
                    videoShareHelper = new TiktokVideoShareHelper(PreviewActivity.this, animView, operationTv, 2);
                    // The helper is paused right after creation; onResume resumes it.
                    videoShareHelper.onPause();

                } else if (lastTag == BTN_TIKTOK_VIDEO_SHARE) {
                    operationLayout.setVisibility(View.VISIBLE);
                    operationTv.setText(getResByTag(BTN_TIKTOK_VIDEO_SHARE)[1]);
                    operationLayout.setOnClickListener(v -> onTiktokClick(v));
                    operationLayout.setOnTouchListener(new TouchFeedbackListener(animView.getIvIcon()));
                    videoShareHelper = new TiktokVideoShareHelper(PreviewActivity.this, animView, operationTv, 1);
                    videoShareHelper.onPause();

                    // Sends the show event for this button as soon as it is laid out.
                    PbnAnalyze.DialogsContainer.finishPic.showTiktokShare(param.analyzeTag);
                } else {
                    operationLayout.setVisibility(View.GONE);
                    hasVideoBtn = false;
                }

                // the video button is shown separately, not in the button row
                if (hasVideoBtn) {
                    childCount -= 1;
                }
                for (int i = startI; i < childCount; i++) {
                    init(i, operationsLeft.get(i));
                }

                if (childCount < 3) {
                    for (int j = startJ; j >= childCount; j--) {
                        buttons[j].setVisibility(View.GONE);
                    }
                }
            }
        }

        private void onTiktokClick(View view) {
            PreviewActivity.this.onOperationClick(BTN_TIKTOK_VIDEO_SHARE);
        }

        private void onVideoClick(View view) {
            PreviewActivity.this.onOperationClick(BTN_VIDEO_SHARE);
        }

        @SuppressLint("ClickableViewAccessibility")
        private void init(int index, int tag) {
            // The index must be below 3, the size of the buttons array.
            FrameLayout buttonContainer = buttons[index];
            buttonContainer.setVisibility(View.VISIBLE);
            ImageView iv = (ImageView) buttonContainer.getChildAt(0);
            TextView tv = (TextView) buttonContainer.getChildAt(1);
            final int[] res = getResByTag(tag);
            iv.setImageResource(res[0]);
            tv.setText(res[1]);
            buttonContainer.setOnClickListener(v -> onButtonClick(tag));
            buttonContainer.setOnTouchListener(new TouchFeedbackListener(iv));
        }

        private void onButtonClick(int tag) {
            PreviewActivity.this.onOperationClick(tag);
        }
    }

    /**
     * Icon buttons and the wallpaper button come through here. Taps are ignored until stage2 has
     * run and while the panel cannot be shown.
     */
    private void onOperationClick(int operation) {
        if (!isAnimationEnd) {
            return;
        }

        if (!isPanelCanDisplay()) {
            return;
        }

        doOperation(operation);
    }

    /**
     * Types param.quotes into the quote views. startTyping clears the text and stops any running
     * typer before it starts again, so two typing runs never overlap.
     */
    private class QuotesPanel {
        ViewGroup container;
        ImageView ivHead;
        PrintTextView tvQuotes;
        QuoteTyper quoteTyper;

        void findViews() {
            container = findViewById(R.id.container_quotes);
            ivHead = container.findViewById(R.id.iv_head);
            tvQuotes = container.findViewById(R.id.printTextView);
        }

        void startTyping() {
            tvQuotes.setText("");
            if (quoteTyper == null) {
                quoteTyper = new QuoteTyper();
            } else {
                quoteTyper.stop();
            }
            quoteTyper.start(tvQuotes, param.quotes, ivHead, container, PreviewActivity.this);
        }

        void stopTyping() {
            if (quoteTyper != null) {
                quoteTyper.stop();
            }
        }
    }

    @Nullable
    private QuotesPanel quotesPanel;

    /**
     * Created only in ActionButtons.initButtons when a video button exists, so exportVideo does
     * nothing without one.
     */
    @Nullable
    private TiktokVideoShareHelper videoShareHelper;

    /**
     * Ignored while an export is running. Uncolored artworks export with a null bitmap, colored
     * ones with lastBitmap. Before the fill is loaded, the request is stored in pendingExport. The
     * replay starts only when an export is accepted and the fill view exists.
     */
    private void exportVideo() {
        if (videoShareHelper == null || videoShareHelper.isLoading()) {
            return;
        }

        final boolean done = param.isColored();

        boolean willExport = false;
        if (!done) {
            if (isFillLoaded) {
                willExport = videoShareHelper.requestExport(param.id, param.colorType, param.sizeType, null, param.usePdf);
            } else {
                // Replaces any earlier stored request, so only the latest one runs once the fill
                // loads.
                pendingExport = () -> videoShareHelper.requestExport(param.id, param.colorType, param.sizeType, null, param.usePdf);
            }
        } else {
            if (isFillLoaded) {
                willExport = videoShareHelper.requestExport(param.id, param.colorType, param.sizeType, lastBitmap, param.usePdf);
            } else {
                pendingExport = () -> videoShareHelper.requestExport(param.id, param.colorType, param.sizeType, lastBitmap, param.usePdf);
            }
        }

        if (isPanelCanDisplay() && isFillLoaded && willExport) {
            initPlayer();
        }
    }

    /**
     * Creates shareHelper and the dialog once and reuses them. With quotes, the choice renders a
     * quote bitmap through shareBitmap and saves it; without, it saves or shares the plain image
     * using the watermark's visibility. The dialog closes at once while the render goes on in the
     * background.
     */
    private QuotesDialog getQuotesDialog() {
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
        }
        if (quotesDialog == null) {
            quotesDialog = new QuotesDialog(PreviewActivity.this);
            quotesDialog.setListener(new QuotesDialog.QuotesListener() {
                @Override
                public void onDownload(boolean hasQuotes) {
                    if (hasQuotes) {
                        shareBitmap(bitmap -> ImageSaver.saveBitmap(PreviewActivity.this, rootView, bitmap, param.id));
                        ColorEventLogger.logSave(param.id, true);
                    } else {
                        shareHelper.saveImage(param.id, WatermarkView.isShown(wmView));
                        ColorEventLogger.logSave(param.id, false);
                    }
                    quotesDialog.dismiss();
                }

                @Override
                public void onShare(boolean hasQuotes) {
                    if (hasQuotes) {
                        // The extra name is "q" plus the current time in whole seconds; for
                        // example, 5000 ms gives "q5".
                        shareBitmap(bitmap -> ImageSaver.saveBitmap(PreviewActivity.this, rootView, bitmap, param.id,
                                "q" + System.currentTimeMillis() / 1000L));
                        ColorEventLogger.logShare(param.id, true);
                    } else {
                        shareHelper.saveToGallery(PreviewActivity.this, param.id, WatermarkView.isShown(wmView));
                        ColorEventLogger.logShare(param.id, false);
                    }
                    quotesDialog.dismiss();
                }
            });
        }

        return quotesDialog;
    }

    /**
     * Allows only one render at a time. Empty quotes give a failure toast and start no task. The
     * quotes are wrapped in double quotes, so Be kind becomes "Be kind".
     */
    private void shareBitmap(Consumer<Bitmap> callback) {
        if (shareTask != null && shareTask.getStatus() == AsyncTask.Status.RUNNING) {
            ToastUtils.showToastRes(R.string.pbn_placement_loading);
        } else {
            ImageShareTask.ShareParams params = new ImageShareTask.ShareParams();
            params.id = param.id;
            params.quotes = param.quotes;
            if (TextUtils.isEmpty(params.quotes)) {

                ToastUtils.showToastRes(R.string.pbn_toast_share_failed);
                return;
            } else {
                params.quotes = "\"" + params.quotes + "\"";
            }
            params.usePdf = param.usePdf;
            params.watermark = WatermarkView.isShown(wmView);
            shareTask = new ImageShareTask(params, bitmap -> onShareBitmapReady(callback, bitmap));
            shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Static, so the callback does not depend on an activity field. A null bitmap gives the
     * failure toast and skips the callback.
     */
    private static void onShareBitmapReady(Consumer<Bitmap> callback, Bitmap bitmap) {
        if (bitmap == null) {
            ToastUtils.showToastRes(R.string.pbn_toast_share_failed);
            return;
        }
        callback.accept(bitmap);
    }


    /**
     * shareHelper is created first because the save, share and continue branches use it now, and
     * the confirm callbacks use it later. The analytics calls are made after each action starts,
     * and an unknown tag throws.
     */
    private void doOperation(int tag) {
        if (shareHelper == null) {
            shareHelper = new ShareHelper(PreviewActivity.this);
        }

        if (tag == BTN_RESTART) {
            BottomConfirmDialog toClickDialog = BottomConfirmDialog.createRestartDialog(this,
                    param.isComplete, param.analyzeTag, this::onRestartConfirm);
            toClickDialog.show();

            if (param.isComplete) {
                PbnAnalyze.DialogsContainer.finishPic.restartFinishPic(param.analyzeTag);
            } else {
                PbnAnalyze.DialogsContainer.coloredPic.restartColoredPic(param.analyzeTag);
            }
        } else if (tag == BTN_SAVE) {
            // With quotes shown, the dialog is opened with showFor(2) for save; the share branch
            // uses showFor(1).
            if (param.showQuotes()) {
                getQuotesDialog().showFor(2);
            } else {
                shareHelper.saveImage(param.id, WatermarkView.isShown(wmView));
                ColorEventLogger.logSave(param.id, false);
            }
            PbnAnalyze.DialogsContainer.finishPic.downloadFinishPic(param.analyzeTag);
            ActionAnalytics.download.track();
        } else if (tag == BTN_DELETE) {
            BottomConfirmDialog toClickDialog = BottomConfirmDialog.createDeleteDialog(this,
                    param.analyzeTag, this::onDeleteConfirm);
            toClickDialog.show();

            if (param.isComplete) {
                PbnAnalyze.DialogsContainer.finishPic.deleteFinishPic(param.analyzeTag);
            } else {
                PbnAnalyze.DialogsContainer.coloredPic.deleteColoredPic(param.analyzeTag);
            }
        } else if (tag == BTN_SHARE_TO) {
            if (param.showQuotes()) {
                getQuotesDialog().showFor(1);
                PbnAnalyze.QuotesDialogs.shareQuotes.showFrom("finish_dlg");
            } else {
                shareHelper.saveToGallery(PreviewActivity.this, param.id, WatermarkView.isShown(wmView));
                ColorEventLogger.logShare(param.id, false);
            }
            PbnAnalyze.DialogsContainer.finishPic.shareFinishPic(param.analyzeTag);
            ActionAnalytics.share.track();
        } else if (tag == BTN_CONTINUE) {
            shareHelper.shareOnline(param.id, param.fromType);
            PbnAnalyze.DialogsContainer.coloredPic.continueColoredPic(param.analyzeTag);
        } else if (tag == BTN_SET_WP) {
            if (quotesShareHelper == null) {
                quotesShareHelper = new QuotesShareHelper(this);
            }
            quotesShareHelper.start(param.id);
            PbnAnalyze.DialogsContainer.finishPic.clickWallpaper(param.analyzeTag);
        } else if (tag == BTN_VIDEO_SHARE || tag == BTN_TIKTOK_VIDEO_SHARE) {
            ColorEventLogger.logVideoShare(param.id);
            if (tag == BTN_TIKTOK_VIDEO_SHARE) {
                PbnAnalyze.DialogsContainer.finishPic.clickTiktokShare(param.analyzeTag);
            } else {
                PbnAnalyze.DialogsContainer.finishPic.shareVideoFinishPic(param.analyzeTag);
            }
            exportVideo();
        } else {
            throw new RuntimeException("unknown operation tag" + tag);
        }
    }

    /**
     * Confirming the restart reopens the artwork through shareArtwork, which finishes this
     * activity after the launch.
     */
    private void onRestartConfirm(View dialog) {
        shareHelper.shareArtwork(param.id, param.fromType);
    }

    /**
     * Confirming the deletion runs finishSave, which records the change, syncs it and finishes the
     * activity.
     */
    private void onDeleteConfirm(View dialog) {
        shareHelper.finishSave(param.id, param.usePdf);
    }

    private void onWatermarkClick() {}

    /**
     * Operation tags. They only need to be distinct, because getResByTag, doOperation and
     * ActionButtons compare them by value.
     */
    private static final int BTN_RESTART = 1;
    private static final int BTN_SAVE = 2;
    private static final int BTN_DELETE = 3;
    private static final int BTN_SHARE_TO = 4;
    private static final int BTN_CONTINUE = 5;

    private static final int BTN_VIDEO_SHARE = 7;
    private static final int BTN_TIKTOK_VIDEO_SHARE = 8;

    private static final int BTN_SET_WP = 6;

    /**
     * Both equal 2 but are compared with different fields: WALLPAPER_CH with sizeType and COLORED
     * with colorType.
     */
    private static final int WALLPAPER_CH = 2;
    private static final int COLORED = 2;


    /**
     * Serializable so that it can travel as the "enterp" intent extra. This activity reads only
     * tansname.
     */
    public static class EnterAnimParam implements Serializable {
        public int h;
        public String tansname;
        public int w;
        public int x;
        public int y;
    }

    /**
     * Serializable so that it can travel as the "basep" intent extra. Every field is a primitive
     * or a String.
     */
    public static class EnterBaseParam implements Serializable {
        public int sizeType;
        public int colorType;
        public String id;
        public boolean usePdf;
        public boolean isComplete;
        public String artifactUrl;
        public int dialogType;
        public boolean hasArchive;
        public int fromType;

        public String analyzeTag;
        public String quotes;

        public boolean isTiktokShareSupport;
        public boolean isVideoSupport;

        public boolean isGradient;
        public String musicData;
        public String bgTitle;
        public String bgDesc;

        public final boolean isWallpaper() {
            return this.sizeType == WALLPAPER_CH;
        }

        public final boolean isColored() {
            return this.colorType == COLORED;
        }

        /**
         * True only for complete artworks with non-empty quotes. It selects the card height and
         * margins, the quote panel and the quote dialog for save and share.
         */
        public final boolean showQuotes() {
            return this.isComplete && !TextUtils.isEmpty(this.quotes);
        }
    }
}
