/*
 * Plays the completion animation for a four-piece jigsaw, then offers share, download, continue
 * and close. The four pieces load from local artifact files or remote URLs while a
 * JigsawBitmapTask builds the combined bitmap. When the bitmap arrives, a handler timeline closes
 * the gaps between the pieces, flips to the full picture, adds the watermark, runs the
 * current-image animator and starts a drawing guide presenter. releaseResources stops the
 * timeline, animator, task, presenter and any ImageSaver work, and runs on destroy, on critical
 * memory trim and on back.
 */
package com.minovex.business.daily.jgs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.minovex.ImageLoader;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.current.CurrentImage;
import com.minovex.business.activities.ActivitiesRuntime;
import com.minovex.business.activities.ActivitiesSummaryActivity;
import com.minovex.business.ads.InterstitialAd2;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.feature.ColorFeatureGate;
import com.minovex.business.color.draw.guide.ColorPresenter;
import com.minovex.business.color.draw.guide.DrawingGuideController;
import com.minovex.business.color.draw.hint.ImageSaver;
import com.minovex.business.color.draw.interstitial.InterAdBase;
import com.minovex.business.pay.PayConfig;
import com.minovex.common.animation.FlipAnimationHelper;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.widget.WatermarkView;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.databinding.JigsawFinalAnimBinding;
import com.minovex.glide.ColorGlideModel;
import com.minovex.library.base.AppContextHolder;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.paintitfunny.colorbynumber.R;

import java.io.File;

public class JigsawFinalAnimActivity extends BaseActivity {

    private JigsawFinalAnimBinding binding;
    private Handler handler;
    private Bitmap bitmap;
    private JigsawBitmapTask loadTask;
    private ValueAnimator animator;
    /**
     * Counts piece loads that have finished, whether they succeeded or failed.
     */
    private int loadedCount = 0;
    /**
     * Set only by onImageLoaded, and share and download ignore taps until it is true.
     */
    private boolean imageReady;
    private long lastClickTime;
    private ProgressDialog progressDialog;
    private String jigId;
    private ImgEntity[] entities;
    private int position;
    /**
     * Created lazily by onLaunched and released and nulled by releaseResources, so a later launch
     * builds a new presenter.
     */
    private DrawingGuideController painter;
    private ColorFeatureGate painterHelper;

    /**
     * The envelope must carry non-null proxies and a non-null jigsaw id, with at least four
     * proxies because initViews reads indices 0 to 3.
     */
    public static void start(Context ctx, JigsawStateEnvelope env) {
        Intent intent = new Intent(ctx, JigsawFinalAnimActivity.class);
        intent.putExtra("data", env);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_jgs_final_anim);
        if (!readIntent()) {
            finish();
            return;
        }
        handler = new Handler();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.pbn_shop_waiting));
        PbnAnalyze.JigsawFinishTracker.showFinish(jigId);
        initViews();
        loadImage();
        painterHelper = ColorFeatureGate.of(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical level releases resources, which also drops pending animation steps and
        // the image load while the screen stays open.
        if (level == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            releaseResources();
        }
    }

    @Override
    public void onBackPressed() {
        // Resources are released before any branch, so the timeline stops even when an
        // interstitial keeps the screen up until it is dismissed.
        releaseResources();
        // A pending summary request takes priority over ads, and the flag is cleared so it fires
        // only once.
        if (ActivitiesRuntime.showSummaryOnBack) {
            ActivitiesSummaryActivity.start(this);
            ActivitiesRuntime.showSummaryOnBack = false;
            super.onBackPressed();
            return;
        }
        // Paid users, and cases where InterAdBase allows no interstitial, leave normally.
        // Otherwise the ad is tried. If showInterstitial returns false the screen leaves at once,
        // while a shown ad finishes the screen only when it is dismissed.
        if (!(!PayConfig.isPaidUser() && InterAdBase.canShowInterAd())) {
            super.onBackPressed();
        } else if (!InterstitialAd2.showInterstitial(this, "inter01",
                "exit_coloring_page",
                new InterstitialAd2.InterstitialListener() {
                    @Override
                    public void onDismissed() {
                        finish();
                    }

                    @Override
                    public void onShown() {
                    }
                })) {
            super.onBackPressed();
        }
    }

    /**
     * Builds the presenter on the guide layout the first time and starts it on every call.
     */
    private void onLaunched() {
        if (painter == null) {
            painter = new ColorPresenter(this, binding.guideLayout);
        }
        painter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clearing every handler callback drops any timeline step still queued. Each resource is
     * null-checked because this also runs from onDestroy after a failed readIntent, when the
     * handler and the rest were never created.
     */
    private void releaseResources() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (painter != null) {
            painter.release();
            painter = null;
        }
        if (painterHelper != null) {
            painterHelper = null;
        }
        ImageSaver.cancelSave();
        ImageSaver.cancelShare();
    }

    /**
     * No count or tag index is checked here. A null envelope, proxy array or jigsaw id rejects the
     * launch.
     */
    private boolean readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        JigsawStateEnvelope env = intent.getParcelableExtra("data");
        if (env == null) {
            return false;
        }
        entities = env.imgProxies;
        jigId = env.jigsawId;
        position = env.progress;
        return entities != null && jigId != null;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Each piece starts loading now, before the combined bitmap exists.
        loadEntityImage(binding.piece1, entities[0]);
        loadEntityImage(binding.piece2, entities[1]);
        loadEntityImage(binding.piece3, entities[2]);
        loadEntityImage(binding.piece4, entities[3]);
        binding.downloadButton.setOnClickListener(this::onDownloadClicked);
        binding.downloadButton.setOnTouchListener(new TouchFeedbackListener(binding.downloadIcon));
        binding.shareButton.setOnClickListener(this::onShareClicked);
        binding.shareButton.setOnTouchListener(new TouchFeedbackListener(binding.shareIcon));
        binding.closeButton.setOnClickListener(this::onBackClicked);
        binding.closeButton.setOnTouchListener(new TouchFeedbackListener(binding.closeIcon));
        binding.continueButton.setOnClickListener(this::onContinueClicked);
    }

    private void onShareClicked(View v) {
        share();
    }

    private void onDownloadClicked(View v) {
        download();
    }

    private void onBackClicked(View v) {
        goBack();
    }

    private void onContinueClicked(View v) {
        PbnAnalyze.JigsawFinishTracker.clickContinue(jigId);
        onBackPressed();
    }

    private void goBack() {
        onBackPressed();
    }

    private void download() {
        PbnAnalyze.JigsawFinishTracker.clickDownload(jigId);
        long now = System.currentTimeMillis();
        long elapsed = now - lastClickTime;
        // Same 1500 ms debounce as share through the shared lastClickTime. A negative gap lets the
        // tap through, and the timestamp moves only once the image is ready.
        if (elapsed >= 0L && elapsed < 1500L) {
            return;
        }
        if (!imageReady) {
            return;
        }
        lastClickTime = now;
        progressDialog.show();
        progressDialog.setOnCancelListener(JigsawFinalAnimActivity::onDownloadCancel);
        // The image container is passed along with the bitmap and watermark, and the dialog closes
        // through dismissProgress when ImageSaver runs the callback.
        ImageSaver.save(this, binding.imageContainer, bitmap, jigId, WatermarkView.getWatermark(binding.watermark),
                this::dismissProgress);
    }

    private static void onShareCancel(DialogInterface dialog) {
        ImageSaver.cancelShare();
    }

    private void dismissProgress() {
        progressDialog.dismiss();
    }

    private void share() {
        PbnAnalyze.JigsawFinishTracker.clickShare(jigId);
        long now = System.currentTimeMillis();
        long elapsed = now - lastClickTime;
        if (elapsed >= 0L && elapsed < 1500L) {
            return;
        }
        if (!imageReady) {
            return;
        }
        lastClickTime = now;
        progressDialog.show();
        // The cancel listener is replaced on every tap because share and download use the same
        // dialog.
        progressDialog.setOnCancelListener(JigsawFinalAnimActivity::onShareCancel);
        ImageSaver.share(this, jigId, bitmap, WatermarkView.getWatermark(binding.watermark), new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    private static void onDownloadCancel(DialogInterface dialog) {
        ImageSaver.cancelSave();
    }

    private void loadImage() {
        loadTask = new JigsawBitmapTask(jigId, position, entities, this::onImageLoaded);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Keeps the bitmap for share and download before showing it.
     */
    private void onImageLoaded(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageReady = true;
        showImage();
    }

    /**
     * Offsets are relative to this call, which comes 200 ms after the image shows. Margins start
     * at 200 ms, the flip at 1300 ms and the sequence at 2200 ms, and the presenter starts 600 ms
     * later, at 2800 ms.
     */
    private void startAnimations() {
        handler.postDelayed(this::animateMargins, 0L);
        if (painterHelper != null) {
            painterHelper.start();
        }
        handler.postDelayed(this::fadeInIcons, 1100L);
        handler.postDelayed(this::playSequence, 2000L);
    }

    private void showImage() {
        ImageLoader.with(binding.finalImage)
                .load(bitmap)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .into(binding.finalImage);
        binding.piecesLayout.setVisibility(View.VISIBLE);
        binding.loadingView.setVisibility(View.GONE);
        // The 200 ms delay goes through the handler, so releaseResources can drop it along with
        // the later steps.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimations();
            }
        }, 200L);
    }

    private void animateMargins() {
        // Runs from half the inner item margin in pixels down to 0 over 700 ms. With a 12 px
        // value, each piece's margin on every side shrinks from 12 to 0.
        animator = ValueAnimator.ofFloat(
                getResources().getDimensionPixelSize(R.dimen.daily_jgs_item_inner_margin_half), 0.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedValue returns a boxed Float, which is unboxed and then truncated, so
                // 5.9 becomes 5.
                int value = (int) (float) animation.getAnimatedValue();
                setMargin(binding.piece1, value);
                setMargin(binding.piece2, value);
                setMargin(binding.piece3, value);
                setMargin(binding.piece4, value);
            }
        });
        animator.setDuration(700L);
        animator.start();
    }

    private void fadeInIcons() {
        // The pieces group flips out and the full image flips in over 600 ms inside the image
        // container. The watermark is set up only when the flip ends.
        View[] previous = {binding.piecesLayout};
        View[] next = {binding.finalImage};
        FlipAnimationHelper.flipGroups(AppContextHolder.get(), binding.imageContainer,
                previous, next, 600L, this::onFadeDone);
    }

    private void onFadeDone() {
        setupWatermark();
    }

    private void playSequence() {
        // Piece requests are cleared from Glide once the full picture has replaced them.
        ImageLoader.with(binding.piece1).clear(binding.piece1);
        ImageLoader.with(binding.piece2).clear(binding.piece2);
        ImageLoader.with(binding.piece3).clear(binding.piece3);
        ImageLoader.with(binding.piece4).clear(binding.piece4);
        Animator imageAnimator = CurrentImage.createAnimator(this, binding.imageContainer, 700L);
        AnimatorSet set = new AnimatorSet();
        // A set holding a single animator, played once. The presenter restarts 600 ms in, before
        // the 700 ms animation ends.
        set.playSequentially(imageAnimator);
        set.start();
        handler.postDelayed(this::restartPainter, 600L);
    }

    private void restartPainter() {
        onLaunched();
    }

    private void setupWatermark() {
        // The key is the jig id plus the position only when the position is positive, so "a" with
        // 2 gives "a2". No callback is passed.
        binding.watermark.init(position > 0 ? jigId + position : jigId,
                "finish_jgs", true, null, this);
        binding.watermark.imageId = jigId;
    }

    private void setMargin(View view, int margin) {
        // Each piece must sit directly in a ConstraintLayout, or this cast throws.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(layoutParams);
    }

    private void loadEntityImage(ImageView view, ImgEntity tag) {
        // A local artifact file takes precedence, and the network is used only when the file is
        // absent.
        final File file = ArtifactFiles.getArtifactFile(tag.getId());
        if (file.exists()) {
            this.loadFileImage(view, file);
        } else {
            this.loadUrlImage(view, tag);
        }
    }

    private void loadFileImage(ImageView view, File file) {
        // Memory and disk caches are skipped, so Glide decodes the file afresh each time. Either
        // outcome counts the piece, and returning false lets Glide set the image or the error
        // drawable.
        ImageLoader.with(view)
                .load(file)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .priority(Priority.HIGH)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.ic_img_fail)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadedCount++;
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadedCount++;
                        return false;
                    }
                })
                .into(view);
    }

    private void loadUrlImage(ImageView view, ImgEntity tag) {
        // colored is true only when the type int is 2, and it is carried in the model.
        boolean colored = tag.getTypeInt() == 2;
        String url;
        // The URL is the first colored URL if that array is non-empty, else the 512 thumbnail,
        // else the plain PNG. An empty colored array falls through like null.
        if (tag.getColoredUrls() != null && tag.getColoredUrls().length != 0) {
            url = tag.getColoredUrls()[0];
        } else {
            url = tag.getThumbPng(512);
            if (url == null) {
                url = tag.getPng();
            }
        }
        ColorGlideModel model = new ColorGlideModel();
        model.colored = colored;
        model.url = url;
        // Remote loads use full disk caching and normal priority. Both outcomes increment
        // loadedCount, and returning false lets Glide show the result or the error drawable.
        ImageLoader.with(view)
                .load(model)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_img_fail)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadedCount++;
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadedCount++;
                        return false;
                    }
                }).into(view);
    }

}
