/*
 * Hosts one colouring session from open to hand-off. onCreate reads the extras and builds the
 * views and controllers, then loads the picture or downloads it first. ColorDrawInitTask calls
 * onDataReady, and onPageReady starts the page once the image shows. Each fill reaches
 * onRegionFilled, which saves progress and, when every region is done, calls onAllFilled to write
 * the finished files and open the finish page. The flags order this: ready gates saving and the
 * exit dialog, finished stops further fills, hints and saves, and tipsBound gates the tips
 * lifecycle calls.
 */
package com.minovex.business.color.draw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieComposition;
import com.debug.log.Logger;
import com.minovex.business.ads.InterstitialAd2;
import com.minovex.business.color.BitmapCacheHelper;
import com.minovex.business.color.draw.ImageResource.DownloadCallback;
import com.minovex.business.color.draw.ImageResource.ImageResourceDownloader;
import com.minovex.business.color.draw.ImageResource.ImageResourceManager;
import com.minovex.business.color.draw.ImageResource.download.DownloadInfo;
import com.minovex.business.color.draw.finish.FinishAbTest;
import com.minovex.business.color.draw.finish.FinishColoringActivity290;
import com.minovex.business.color.draw.hint.ColorViewMediator;
import com.minovex.business.color.draw.hint.HardPointChecker;
import com.minovex.business.color.draw.hint.ReplayControl;
import com.minovex.business.color.draw.interstitial.ExitPageInterAd;
import com.minovex.business.color.draw.interstitial.InterAdBase;
import com.minovex.business.color.draw.lottie.LottieAnimationHelper;
import com.minovex.business.color.draw.touchparticle.ParticleEffect;
import com.minovex.business.color.draw.touchparticle.ParticleViewEffect;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.business.color.widget.ColorRegion;
import com.minovex.business.current.CurrentImage;
import com.minovex.business.daily.jgs.JigsawStateEnvelope;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.pay.PayConfig;
import com.minovex.business.setting.SettingPrefs;
import com.minovex.cloud.sync.CloudSync;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.data.model.source.BitmapFillData;
import com.minovex.color.fill.data.model.source.ColorFillData;
import com.minovex.color.fill.data.model.source.FileFillData;
import com.minovex.color.fill.view.gestures.event.TouchEvent;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.image.model.ImageData;
import com.minovex.data.observer.ColorImgObservable;
import com.minovex.library.base.BitmapHolder;
import com.minovex.library.base.Prefs;
import com.minovex.music.ColorBgmMedia;
import com.minovex.ui.dialog.ExitConfirmDialog;
import com.minovex.ui.toast.ToastDisplayer;
import com.paintitfunny.colorbynumber.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The colouring page. Opened with the picture id (extras "id", "color_type", "size_type",
 * "is_use_pdf", "from_type", "music"), it downloads the picture's files when they are not on the
 * device yet (ImageResourceDownloader), reads the picture's region data
 * (ArtifactFiles.colorDataFile) and loads the picture with ColorDrawInitTask. The page is then run
 * by the controllers made for it:
 * <ul>
 * <li>ColorViewMediator keeps the fill view and the number palette in step (taps fill, finished
 * numbers leave the palette, touch particles on the palette) and tells this page of fills;</li>
 * <li>ColorDrawTipsController runs the hint button: a hint costs one coin (CoinManager), with no
 * coins a rewarded video earns one, and the shop gives more; MoreHintController shows the
 * more-hints button and its guide, HardPointChecker nudges an idle user towards the hint;</li>
 * <li>ShadowController runs the menu (shadow style setting) when that A/B test is on,
 * ColorDrawBannerController the banner, ExitPageInterAd the interstitial on leaving.</li>
 * </ul>
 * The regions filled are saved after every fill, and the picture (artifact and thumbnail) when the
 * page is left, so reopening goes on where the user stopped. When every region is filled the
 * finished picture is written (artifact, thumbnail, full image, finished mark), ReplayControl plays
 * the end transition (and hands the finished bitmap on as enter_trans_bitmap_&lt;id&gt;), and the
 * finish page opens: FinishColoringActivity290 when FinishAbTest says so, else
 * FinishColoringActivity. A jigsaw piece's page (extra "jigsaw_state") hands its pack on to the
 * finish page as "jigsaw_env".
 */
public class ColorDrawActivity extends AppCompatActivity {

    /** The ids of the pictures a colouring page is open for; a second open is refused. */
    private static final Set<String> OPEN_IDS = new HashSet<>();

    /**
     * Longest side of the thumbnail in pixels; bitmaps no larger than this are written as they
     * are.
     */
    static final int THUMB_SIZE = 512;

    /**
     * Stays null when onCreate returned early without an id; the lifecycle methods check it before
     * touching the controllers.
     */
    ColorDrawViews views;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String imageId;
    private int colorType;
    private int sizeType;
    private boolean usePdf;
    private int fromType;
    private String music;
    private ImageData imageData;
    private ColorDrawInitTask initTask;
    private DownloadCallback downloadCallback;
    ColorViewMediator mediator;
    ColorDrawTipsController tipsController;
    private MoreHintController moreHintController;
    private HardPointChecker hardPointChecker;
    private ShadowController shadowController;
    private ColorDrawBannerController bannerController;
    private ReplayControl replayControl;
    private ParticleEffect touchEffect;
    private BitmapHolder enterTransition;
    /**
     * Set once by onPageReady; saveProgress and the exit dialog wait for it.
     */
    private boolean ready;
    /**
     * True after bindTips; tips lifecycle calls made before that are skipped.
     */
    private boolean tipsBound;
    /**
     * Marks a fill since the last pause; onPause rewrites the picture files only then.
     */
    private boolean progressed;
    /**
     * Set by onAllFilled; after it, fills, hints, pause-time saves and back presses are ignored.
     */
    private boolean finished;
    /**
     * The user paused the music with its button; onResume does not restart playback while this is
     * set.
     */
    private boolean musicPaused;

    /** True while a colouring page for this picture is open. */
    public static boolean isFlagOn(String id) {
        synchronized (OPEN_IDS) {
            return id != null && OPEN_IDS.contains(id);
        }
    }

    public static void launch(Activity activity, String id, int requestCode) {
        Intent intent = new Intent(activity, ColorDrawActivity.class);
        intent.putExtra("id", id);
        // Only the id is sent, so the other extras take their defaults in onCreate: colour, size
        // and from type 1, no pdf and no music.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        imageId = intent.getStringExtra("id");
        colorType = intent.getIntExtra("color_type", 1);
        sizeType = intent.getIntExtra("size_type", 1);
        usePdf = intent.getBooleanExtra("is_use_pdf", false);
        fromType = intent.getIntExtra("from_type", 1);
        music = intent.getStringExtra("music");
        // Without an id there is nothing to open, and views stays null, so the lifecycle methods
        // do nothing.
        if (imageId == null) {
            finish();
            return;
        }
        // Registered before the views are built, so isFlagOn reports the page as open from here
        // on; finish and onDestroy remove the id.
        synchronized (OPEN_IDS) {
            OPEN_IDS.add(imageId);
        }
        CurrentImage.getInstance().setImageId(imageId);
        setContentView(R.layout.activity_color_draw);
        views = ColorDrawViews.create(this);
        views.exitButton.setOnClickListener(v -> onBackPressed());
        views.zoomBackButton.setVisibility(View.GONE);
        // mediator is created a few lines below; the click can only arrive after onCreate has
        // returned.
        views.zoomBackButton.setOnClickListener(v -> mediator.refocusView());
        views.loadingContainer.setVisibility(View.VISIBLE);

        // This PageCallback serves the mediator; onPageReady makes a second one for the tips.
        // Neither holds state of its own, so they behave alike.
        PageCallback callback = new PageCallback();
        mediator = new ColorViewMediator(views.rootLayout, views.fillColorImage, views.colorSelectionView, handler);
        mediator.initPaintManager(this);
        mediator.setCallback(callback);
        // the more-hints button is the shop button of the tips (and is disabled with them while a
        // rewarded video plays)
        tipsController = new ColorDrawTipsController(this, views.tipsView, views.moreHintButton,
                views.moreHintButton, views.rootLayout, imageId);
        moreHintController = new MoreHintController(this, views.rootLayout, views.fillColorImage,
                views.tipsView, views.moreHintButton);
        // moreHintController hears of every change in the tips count from tipsController.
        tipsController.setTipsCountListener(moreHintController);
        // The same idle handler is given for both of the checker's callbacks.
        hardPointChecker = new HardPointChecker(callback::onIdleTooLong, callback::onIdleTooLong);
        // menuView may be null; then no ShadowController is made and the shadow menu is not run.
        if (views.menuView != null) {
            shadowController = new ShadowController(this, views.menuView, findViewById(R.id.l_shadow_menu),
                    views.shadowEffectView, tipsController);
            shadowController.setTipsListener(hardPointChecker);
        }
        bannerController = new ColorDrawBannerController(this, views.bannerContainer, views.adBannerRoot);
        // Kept invisible until onPageReady binds the tips.
        views.tipsView.setVisibility(View.INVISIBLE);

        if (ImageResourceManager.isPrepared(imageId, usePdf)) {
            loadPicture();
        } else {
            downloadPicture();
        }
    }

    /**
     * The picture is not on the device yet: its files are downloaded (ImageResourceDownloader)
     * and then it is loaded; a failed download ends the page with code 205.
     */
    private void downloadPicture() {
        downloadCallback = new DownloadCallback() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloadSuccess(DownloadInfo info) {
                // Cleared first, so onDestroy does not try to remove a callback whose download is
                // already over.
                downloadCallback = null;
                // The download can finish after the user left; loading then would work on a dead
                // page.
                if (!isFinishing() && !isDestroyed()) {
                    loadPicture();
                }
            }

            @Override
            public void onDownloadFailed(Throwable error) {
                downloadCallback = null;
                Logger.error("ColorDrawActivity", "download failed " + error);
                if (!isFinishing() && !isDestroyed()) {
                    handleInitError(205);
                }
            }

            @Override
            public void onDownloadProgress(int progress) {
            }
        };
        ImageResourceDownloader.getInstance().download(imageId, downloadCallback);
    }

    private void loadPicture() {
        // A null result, such as missing or unreadable region data, ends with code 201, as does a
        // task that throws while being built.
        imageData = ImageData.load(imageId, ArtifactFiles.colorDataFile(imageId), colorType, sizeType);
        if (imageData == null) {
            handleInitError(201);
            return;
        }
        try {
            initTask = new ColorDrawInitTask(this, imageData, usePdf);
        } catch (RuntimeException e) {
            Logger.error("ColorDrawActivity", "init failed " + e.getMessage());
            handleInitError(201);
            return;
        }
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it on AsyncTask's
        // serial default; it reports back through onDataReady.
        initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The picture could not be loaded: say so and leave. */
    public void handleInitError(int code) {
        Logger.error("ColorDrawActivity", "init error " + code + " for " + imageId);
        // The code is shown in the message: 201 means no region data or a failed task, 202 an
        // image that failed to load, and 205 a failed download.
        Toast.makeText(this, getString(R.string.pbn_draw_load_failed, code), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The picture is loaded into the fill view (by ColorDrawInitTask): the mediator sets up the
     * fill view and the palette; the page starts once the picture shows (onPageReady).
     */
    public void onDataReady(ColorFillData fillData, LottieAnimationHelper lottie, LottieComposition composition, boolean reloadNeeded) {
        // The task asks for a full restart; recreate rebuilds the activity, and onCreate runs
        // again with the same extras.
        if (reloadNeeded) {
            recreate();
            return;
        }
        views.loadingContainer.setVisibility(View.GONE);
        mediator.bindImage(imageData, new ToastDisplayer(this), false);
        mediator.setupColorView(imageData, fillData, lottie, null);
        // told of every region filled (the mediator passes on all but the picture's last)
        views.fillColorImage.setFillColorCallback(() -> handler.post(this::onRegionFilled));
        // bitmap and file sources report their load (onImageLoaded); a rendered source has
        // nothing more to load
        boolean decoded = fillData instanceof BitmapFillData || fillData instanceof FileFillData;
        // onPageReady is posted here for a rendered source or an image already decoded; otherwise
        // onImageLoaded posts it later. The ready flag stops it running twice if both happen.
        if (!decoded || mediator.isImageLoaded()) {
            handler.post(this::onPageReady);
        }
    }

    /** The picture shows: hints, banner, music and the idle checks start. */
    private void onPageReady() {
        // Both callers post this method, so the page may be gone by the time it runs.
        if (ready || isFinishing() || isDestroyed()) {
            return;
        }
        ready = true;
        updatePercent();
        if (isAllFilled()) {
            // every region was already filled (the page was left before the finish page opened)
            onAllFilled();
            return;
        }
        PageCallback callback = new PageCallback();
        // The same callback object serves as both the tips host and the click interceptor.
        tipsController.bindTips(callback, callback, hardPointChecker, findViewById(R.id.f_hint_hint));
        tipsBound = true;
        moreHintController.showIfNeeded();
        moreHintController.updateHintProgress(colorsLeft());
        tipsController.scheduleIdleTip(false);
        hardPointChecker.scheduleCheck();
        bannerController.showBanner();
        // Touch particles exist only while the effect is switched on, and emitTouchParticle is
        // wired only then.
        if (ParticleEffect.colorEffectEnabled) {
            touchEffect = new ParticleViewEffect();
            touchEffect.init(this, views.rootLayout, -1);
            views.fillColorImage.setFillSuccessCallback(this::emitTouchParticle);
        }
        startMusic();
    }

    /** A fill succeeded at a point of the fill view: particles in the filled colour fly there. */
    private void emitTouchParticle(Object point) {
        Integer color = views.fillColorImage.getSelectedColor();
        // The fill callback passes its point as an untyped Object; anything but a float array is
        // ignored.
        if (touchEffect == null || color == null || !(point instanceof float[])) {
            return;
        }
        float[] p = (float[]) point;
        FillColorImageView fill = views.fillColorImage;
        // Moved from fill-view to root-layout coordinates by the view's left and top: a fill at
        // (40, 60) in a view placed at (0, 200) sends (40, 260). The third slot carries the
        // colour.
        touchEffect.updateParticles(new float[]{p[0] + fill.getLeft(), p[1] + fill.getTop(), color}, 1f);
    }

    private void startMusic() {
        // Music plays only when a track is named, sounds are set to 1 and audio is available.
        // Otherwise the button stays hidden, and onResume, onPause and onDestroy treat a hidden
        // button as no music.
        if (TextUtils.isEmpty(music) || SettingPrefs.getSounds() != 1 || !ColorBgmMedia.getInstance().isAudioAvailable()) {
            return;
        }
        // A failed start is stopped so the player is left idle, and the button stays hidden.
        if (!ColorBgmMedia.getInstance().start(music)) {
            ColorBgmMedia.getInstance().stop();
            return;
        }
        views.bgmImage.setVisibility(View.VISIBLE);
        views.bgmImage.setSelected(true);
        views.bgmImage.setOnClickListener(v -> {
            // Selected means playing, so the button always shows the opposite of musicPaused.
            musicPaused = !musicPaused;
            v.setSelected(!musicPaused);
            if (musicPaused) {
                ColorBgmMedia.getInstance().pause();
            } else {
                ColorBgmMedia.getInstance().resume();
            }
        });
    }

    boolean isAllFilled() {
        int total = views.fillColorImage.getTotalStepCnt();
        // A picture with no steps never counts as filled, so an empty one cannot jump to the
        // finish page.
        return total > 0 && views.fillColorImage.getFinishStepCnt() >= total;
    }

    /** The numbers of the palette that still have regions to fill. */
    int colorsLeft() {
        int[] done = views.fillColorImage.getFillCompleteBlocks();
        // Example: 24 numbers with 20 complete leaves 4; a null list of complete blocks counts as
        // none.
        return views.fillColorImage.getBlockCount() - (done == null ? 0 : done.length);
    }

    /** A region was filled: the progress is saved, and a full picture is finished. */
    private void onRegionFilled() {
        // Posted fills can still arrive after the finish or after destroy; they are dropped.
        if (finished || isDestroyed()) {
            return;
        }
        progressed = true;
        updatePercent();
        saveProgress();
        if (isAllFilled()) {
            onAllFilled();
        }
    }

    private void updatePercent() {
        int total = views.fillColorImage.getTotalStepCnt();
        // Integer percent, rounded down: 37 of 120 steps gives 3700 / 120 = 30%, and a picture
        // with no steps shows 0%.
        int percent = total <= 0 ? 0 : views.fillColorImage.getFinishStepCnt() * 100 / total;
        views.percentProgressBar.setMax(100);
        views.percentProgressBar.setProgress(percent);
        views.percentText.setText(percent + "%");
    }

    /** Saves the regions filled so far (what reopening the picture restores). */
    void saveProgress() {
        // Nothing is saved before onPageReady, so a page left while still loading keeps its
        // earlier saved regions.
        if (!ready) {
            return;
        }
        ColorRegionHelper.saveRegions(imageId, views.fillColorImage.getExecutedTask());
    }

    /**
     * Writes the picture as it is now: the artifact and the thumbnail (and, once finished, the
     * full image the finish and preview pages show), records the work in My Works and tells the
     * lists showing it.
     */
    private void saveArtifacts(boolean complete) {
        Bitmap edited = views.fillColorImage.getEditedBitmap();
        // With no bitmap, or one already recycled, no files are written and no work record is
        // made.
        if (edited == null || edited.isRecycled()) {
            return;
        }
        writePng(edited, ArtifactFiles.getArtifactFile(imageId));
        // Both the full artifact and a thumbnail no more than THUMB_SIZE on its long side are
        // written on every save.
        writePng(scaleToThumb(edited), ArtifactFiles.thumbFile(imageId));
        if (complete) {
            writePng(edited, ArtifactFiles.getImageFile(imageId));
            try {
                // An empty marker file; if it already exists, createNewFile just returns false.
                ArtifactFiles.getFinishedFile(imageId).createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        saveWork(complete);
        // Sent through LocalBroadcastManager inside the app, carrying the picture id so the lists
        // showing it can refresh.
        Intent renew = new Intent("renewStepOkey");
        renew.putExtra("key_imgid", imageId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(renew);
    }

    private static Bitmap scaleToThumb(Bitmap bitmap) {
        // Example: 2048 x 1536 gives ratio 0.25 and a 512 x 384 thumbnail; a 400 x 300 bitmap is
        // returned as it is.
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max <= THUMB_SIZE) {
            return bitmap;
        }
        float ratio = THUMB_SIZE / (float) max;
        // Each side is at least 1 pixel, so a very thin bitmap cannot round to zero width.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    /** The picture's My Works entry: in progress (1) or finished (2), stamped now. */
    private void saveWork(boolean complete) {
        MyWorkEntity work = new MyWorkEntity();
        work.setId(imageId);
        work.setType(colorType);
        work.setSizeType(sizeType);
        work.setStatus(complete ? 2 : 1);
        work.setLastModified(System.currentTimeMillis());
        work.setArtifact(ArtifactFiles.getArtifactFile(imageId).getAbsolutePath());
        if (!TextUtils.isEmpty(music)) {
            work.setBgm(music);
        }
        // The entity is filled on the main thread with this page's values; the database and cloud
        // work runs on the pool.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                // Only a picture with no stored record gets a creation time and a name.
                if (LocalDataModel.INSTANCE.getById(imageId).isEmpty()) {
                    nameNewWork(work);
                }
                LocalDataModel.INSTANCE.insert(Collections.singletonList(work));
                CloudSync.getInstance().markDirty(imageId);
                ColorImgObservable.notifyWorkSaved(getApplicationContext(), imageId, null, work);
            } catch (RuntimeException e) {
                Logger.warn("ColorDrawActivity", "save work failed " + e.getMessage());
            }
        });
    }

    /**
     * A work's first save: when it was made, and its kind and name as the cloud gives them back
     * (CloudSyncTask): a picture of a category (2) is named by its category, another (1) by its id.
     */
    private static void nameNewWork(MyWorkEntity work) {
        work.setCreateTime(System.currentTimeMillis());
        ImgEntity picture = ColorRegionHelper.getImgEntity(work.getId());
        ImgEntity.BelongingCategory[] categories = picture == null ? null : picture.getCategories();
        if (categories != null && categories.length > 0) {
            work.setWorkType(2);
            work.setName(categories[0].getName());
        } else {
            work.setWorkType(1);
            work.setName(work.getId());
        }
    }

    static boolean writePng(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        // Written to a .tmp file beside the target and then renamed over it, so an interrupted
        // write does not leave a half PNG under the real name.
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            // Quality has no effect for PNG, which is lossless.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        }
        // True only when the rename succeeded.
        return tmp.renameTo(file);
    }

    /**
     * Every region is filled: the finished picture is written, the page is locked and the end
     * transition runs (ReplayControl), then the finish page opens.
     */
    void onAllFilled() {
        // Reachable from a fill and from onPageReady; the flag lets it run once.
        if (finished) {
            return;
        }
        finished = true;
        saveProgress();
        saveArtifacts(true);
        InterAdBase.incrementCompleteCount();
        bannerController.hideBanner();
        tipsController.dismissHint();
        moreHintController.cancel();
        // Idle checks end for good here; onDestroy calls this again.
        hardPointChecker.onDestroy();
        PointF center = mediator.getCenter();
        // The zoom-out replay needs a ready view and a known centre; it calls openFinishPage when
        // done.
        if (views.fillColorImage.isReady() && center != null) {
            replayControl = new ReplayControl(this, imageId, sizeType, views, handler);
            replayControl.startReplay(this::openFinishPage, mediator.getScale(), center);
        } else {
            // nothing to zoom: the finished picture is handed on as the replay would
            Bitmap bitmap = BitmapFactory.decodeFile(ArtifactFiles.getImageFile(imageId).getAbsolutePath());
            if (bitmap != null) {
                enterTransition = new BitmapHolder(bitmap);
                // Retained here and released in onDestroy; the cache entry lets the finish page
                // pick the bitmap up by key.
                enterTransition.retain();
                BitmapCacheHelper.put("enter_trans_bitmap_" + imageId, enterTransition);
            }
            // Posted, so the finish page opens after this call returns rather than inside it.
            handler.post(this::openFinishPage);
        }
    }

    /** Opens the finish page with the picture and the bitmaps of the colouring. */
    private void openFinishPage() {
        // The replay can end after the page was destroyed; nothing opens then.
        if (isDestroyed()) {
            return;
        }
        Intent intent = new Intent(this, FinishAbTest.isFinishPageEnabled()
                ? FinishColoringActivity290.class : FinishColoringActivity.class);
        intent.putExtra("id", imageId);
        intent.putExtra("use_pdf", usePdf);
        intent.putExtra("from_type", fromType);
        intent.putExtra("color_type", colorType);
        intent.putExtra("size_type", sizeType);
        intent.putExtra("animp", mediator.getAnimationFrames());
        JigsawStateEnvelope jigsaw = getIntent().getParcelableExtra("jigsaw_state");
        if (jigsaw != null) {
            // the finish page hands the pack on to its unfinished pieces, this one now done
            for (ImgEntityAccessProxy piece : jigsaw.imgProxies) {
                // Only the piece for this picture is marked with state 2 before the pack travels
                // on.
                if (imageId.equals(piece.getId())) {
                    piece.setArtifactState(2);
                }
            }
            intent.putExtra("jigsaw_env", jigsaw);
        }
        // initTask is null when the picture was never loaded; the bitmap extras are then not sent.
        if (initTask != null) {
            // each holder is retained once more here; the finish page releases it. The init task's
            // origin is the region map, not the uncoloured picture the finish page replays on, so
            // that page reads the line art from the picture's files.
            intent.putExtra("colored_bitmap", handOn("colored_bitmap_", initTask.logColoredBitmap("finish")));
            intent.putExtra("idle_bitmap", handOn("idle_bitmap_", initTask.logIdleBitmap("finish")));
        }
        startActivity(intent);
        // RESULT_OK is set for the page that launched this one for a result, just before this page
        // finishes.
        setResult(RESULT_OK);
        finish();
    }

    private String handOn(String prefix, BitmapHolder holder) {
        if (holder == null) {
            return null;
        }
        String key = prefix + imageId;
        BitmapCacheHelper.put(key, holder);
        // The key is the prefix plus the id, e.g. "colored_bitmap_42" for picture 42; a null
        // holder sends a null extra.
        return key;
    }

    @Override
    public void onBackPressed() {
        if (finished) {
            // the end transition runs; the finish page follows
            return;
        }
        // The confirm dialog appears only once the picture shows; while loading, back leaves at
        // once.
        if (ready && ExitConfirmDialog.shouldShowExitConfirm()) {
            // The idle checker is paused for the dialog and resumed on either answer.
            hardPointChecker.onPageDialogShow();
            new ExitConfirmDialog(this, new ExitConfirmDialog.ExitListener() {
                @Override
                public void onLeave() {
                    hardPointChecker.onPageDialogDismiss();
                    leave();
                }

                @Override
                public void onStay() {
                    hardPointChecker.onPageDialogDismiss();
                }
            }).show();
            return;
        }
        leave();
    }

    /** Leaves the page, through the exit interstitial when one shows. */
    private void leave() {
        // Ad-free users, and exits where no ad shows, close at once; otherwise close waits for the
        // ad's onAdClosed.
        if (!PayConfig.isAdFree() && new ExitPageInterAd(this).showExitPageAdAndRecord(new InterstitialAd2.InterstitialListener() {
            @Override
            public void onAdClosed() {
                close();
            }
        })) {
            return;
        }
        close();
    }

    private void close() {
        // the library offers to continue an unfinished picture (LibraryFragment)
        if (!finished) {
            // A finished picture is not offered for continuing.
            Prefs.putString("last_img_draw_change_id", imageId);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests that the tips controller claims end here.
        if (tipsController != null && tipsController.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // the shadow style was changed (ShadowSettingActivity)
        if (requestCode == 33 && resultCode == 33 && views != null) {
            // The new texture is applied to the fill view, which is redrawn at once.
            ShadowController.applyShadowTexture(views.fillColorImage);
            views.fillColorImage.invalidate();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Before bindTips the tips controller has nothing to react to.
        if (tipsBound) {
            tipsController.onFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // views is null when onCreate left early without an id.
        if (views == null) {
            return;
        }
        mediator.resume();
        hardPointChecker.onResume();
        if (tipsBound) {
            tipsController.onResume();
        }
        views.fillColorImage.resumeLottie();
        // Music resumes only if it was started and the user had not paused it.
        if (views.bgmImage.getVisibility() == View.VISIBLE && !musicPaused) {
            ColorBgmMedia.getInstance().resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (views == null) {
            return;
        }
        hardPointChecker.onPause();
        if (tipsBound) {
            tipsController.onPause();
        }
        views.fillColorImage.pauseLottie();
        if (views.bgmImage.getVisibility() == View.VISIBLE) {
            ColorBgmMedia.getInstance().pause();
        }
        // An unfinished page saves its regions on every pause, but rewrites the PNG files only if
        // something was filled since the last pause; a finished picture was already written by
        // onAllFilled.
        if (!finished && ready) {
            saveProgress();
            if (progressed) {
                // Cleared before writing, so a second pause without new fills writes nothing.
                progressed = false;
                saveArtifacts(false);
            }
        }
    }

    /** A finishing page is no longer open for its picture: it may be opened again. */
    @Override
    public void finish() {
        // The id is removed as soon as the page finishes, without waiting for onDestroy, which may
        // come after the next launch for the same picture.
        super.finish();
        synchronized (OPEN_IDS) {
            OPEN_IDS.remove(imageId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed again for a page destroyed without finish, as on recreate.
        synchronized (OPEN_IDS) {
            OPEN_IDS.remove(imageId);
        }
        if (views == null) {
            return;
        }
        // Drops all posted work (onPageReady, onRegionFilled, openFinishPage, hint timers), so
        // none of it runs on a destroyed page.
        handler.removeCallbacksAndMessages(null);
        if (downloadCallback != null) {
            // A download still running is told to drop this page's callback.
            ImageResourceManager.getInstance().removeCallback(downloadCallback);
        }
        if (replayControl != null) {
            replayControl.stopReplay();
        }
        if (enterTransition != null) {
            // The extra reference taken in onAllFilled is given back; the cache entry stays for
            // the finish page.
            enterTransition.release();
            enterTransition = null;
        }
        tipsController.onDestroy();
        moreHintController.cancel();
        hardPointChecker.onDestroy();
        mediator.release();
        if (touchEffect != null) {
            touchEffect.stop();
        }
        bannerController.hideBanner();
        if (views.bgmImage.getVisibility() == View.VISIBLE) {
            ColorBgmMedia.getInstance().stop();
        }
        // The load task is cancelled and unhooked in case it is still running.
        if (initTask != null) {
            initTask.cancel(true);
            initTask.unregisterReceiver(this);
            initTask.destroy();
        }
        views.fillColorImage.destroy();
    }

    /** What the mediator and the tips controller tell the page. */
    private class PageCallback implements ColorViewMediator.Callback2, ColorDrawTipsController.TipsHost,
            ColorDrawTipsController.TipClickInterceptor {

        @Override
        public void onImageLoaded(boolean success) {
            if (success) {
                // Posted rather than called, so the page starts on a later pass of the main loop.
                handler.post(ColorDrawActivity.this::onPageReady);
            } else {
                handleInitError(202);
            }
        }

        @Override
        public void onFirstAreaFilled() {
            // On the first fill the page is marked as drawn for the exit dialog and the picture is
            // recorded for the first-fill hint.
            DrawStatistics.drawn = true;
            ExitConfirmDialog.markDrawn();
            FirstFillHintStore.recordFilledImage(imageId);
        }

        @Override
        public void onColorSelected(int pos, ColorRegion item) {
            tipsController.scheduleIdleTip(true);
        }

        @Override
        public void onScaleChanged(float newScale, float baseScale) {
            if (finished) {
                return;
            }
            // The zoom-back button shows past 5% over the base scale: with a base of 2.0 it
            // appears above 2.1.
            views.zoomBackButton.setVisibility(newScale > baseScale * 1.05f ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onTouchEvent(TouchEvent touchEvent, int[] pos) {
            // A touch down pauses the idle check and hides a shown hint; lifting the finger starts
            // both timers again.
            if (touchEvent == TouchEvent.DOWN) {
                hardPointChecker.beginUserAct();
                tipsController.dismissHint();
            } else if (touchEvent == TouchEvent.UP) {
                hardPointChecker.endUserAct();
                tipsController.scheduleIdleTip(true);
            }
        }

        @Override
        public void onFillStart(int regionIndex, int paletteIndex) {
            // No idle check runs during a fill; onFillEnd reschedules it unless the picture is
            // finished.
            hardPointChecker.cancelCheckTask();
        }

        @Override
        public void onFillProgress(int regionIndex, int filledCount, int totalCount) {
            moreHintController.updateHintProgress(colorsLeft());
        }

        @Override
        public void onFillEnd(int regionIndex, int paletteIndex) {
            if (!finished) {
                hardPointChecker.scheduleCheck();
            }
        }

        @Override
        public void onBlockSelected(int blockNo) {
            // the mediator's StateRecorder keeps the selection for the next opening
        }

        /** The hint was paid for: a region of the selected number is shown and filled. */
        @Override
        public void showHint() {
            if (finished || isDestroyed()) {
                return;
            }
            // Both marks are set before processTips, and undone at once if it found nothing to
            // show; otherwise they are undone after the one-second move.
            hardPointChecker.beginTrigger();
            hardPointChecker.beginUserHintAct();
            if (!mediator.processTips(true)) {
                hardPointChecker.endTrigger();
                hardPointChecker.endUserHintAct();
                return;
            }
            // the hint moves to its region in one second (FillColorImageView.animateToBlock)
            handler.postDelayed(() -> {
                hardPointChecker.endTrigger();
                hardPointChecker.endUserHintAct();
            }, 1000);
        }

        @Override
        public void onHintUnavailable(int status) {
            // 5: no network; else the rewarded video is not ready
            Toast.makeText(ColorDrawActivity.this, status == 5 ? R.string.pbn_err_msg_network
                    : R.string.pbn_err_msg_tip_video_not_ready, Toast.LENGTH_SHORT).show();
        }

        /** No hint is spent while the page can't show one (no number picked, or it is done). */
        @Override
        public boolean interceptTipClick() {
            // Returning true stops the click: before ready, after finish, while touch is locked,
            // or when the mediator has no hint to show.
            return !ready || finished || mediator.isTouchLocked() || !mediator.canShowHint();
        }

        /** The user has been idle: the hint button says it can help. */
        void onIdleTooLong() {
            if (!finished) {
                // The prompt comes five seconds after the idle report, and never once the picture
                // is finished.
                tipsController.showHintAfterDelay(5000);
            }
        }
    }
}
