/*
 * Binds one ImageInfo into a grid card. The constructor picks a load mode from local files and
 * data fields, and each onBinding then loads the picture, sets the top-start badge or progress bar
 * and the watch-video flag, and installs a throttled click handler. Pictures load through Glide;
 * GIFs load through an Rx job that fetches the file on a new thread and shows the GifDrawable on
 * the main thread. resolveScaleType must run before any URL is built, because it fills the shared
 * size array that the URL helpers read. Show-rate reports wait until the item is both attached and
 * showing an image.
 */
package com.minovex.common.image;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.bumptech.glide.Priority;
import com.minovex.App;
import com.minovex.ImageLoader;
import com.minovex.GlideRequests;
import com.minovex.GlideRequest;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateTracker;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.business.pay.PayConfig;
import com.minovex.color.fill.ColorTypeMapper;
import com.minovex.color.fill.FillConfig;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.common.widget.TxtProgressBar;
import com.minovex.data.artifact.ArtifactUrlProvider;
import com.minovex.data.local.LocalImageRegistry;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.CategoryID;
import com.minovex.databinding.VideoItemBaseBinding;
import com.minovex.glide.ColorGlideModel;
import com.paintitfunny.colorbynumber.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

public class ImageItem<T extends ImageInfo> extends BindingItem {

    public final T data;
    /**
     * Read once per process from the "tag_optimize" test. getPlaceholderRes uses it to choose
     * between the two icon sets and to decide whether colored pictures get a badge.
     */
    private static boolean useTextIcon = ABTestManager.getInstance().isOn("tag_optimize",
            "off");
    /**
     * Static and shared by all items, and recomputed by refreshPayFlag. When it is true, every
     * item is treated as unlocked, both for the video flag and for the launch call.
     */
    private static boolean unlockViaVideo = "cn".equals("gp")
            && PayConfig.isUnlockedAll();
    /**
     * Width plus a 16:9 height, used for wallpaper pictures. Width 360 gives 360×640; the division
     * truncates, so width 300 gives 533.
     */
    private final int[] imageSize;
    protected ViewDataBinding binding;
    protected boolean imageShown;
    private Activity activity;
    private int pageSource;
    private LaunchCallback listener;
    private int width;
    private ColorDrawLauncher clickDelegate;
    private int loadMode;
    private GifDrawable gifDrawable;
    // minimum interval between two handled clicks, in ms
    private final static int MIN_CLICK_INTERVAL = 1000;
    private long lastClickTime = 0;

    /**
     * The last thing handed to Glide or the GIF loader (a file, URL, model or cache model). It is
     * passed to the launcher on click.
     */
    private Object loadSource;
    /**
     * Target width and height, refilled by resolveScaleType on every load.
     */
    private int[] size = new int[2];

    private boolean localOnly;
    private File localFile;
    /**
     * updateProgressState shows the coloring progress bar only while this is true.
     */
    private static boolean showProgress;
    /**
     * The pending GIF decode. It is disposed before a new load and on recycle, so a late result is
     * not delivered.
     */
    private Disposable loadDisposable;


    /**
     * localOnly, localFile and the load mode are fixed here. If the artifact files change later,
     * updateLoadMode must be called before the next bind.
     */
    public ImageItem(@NonNull Activity activity, @NonNull ColorDrawLauncher clickDelegate, @NonNull T info, int width, int pageSource, LaunchCallback listener) {
        this.activity = activity;
        this.clickDelegate = clickDelegate;
        this.data = info;
        this.width = width;
        this.pageSource = pageSource;
        this.listener = listener;
        imageSize = new int[]{this.width, (this.width * 16 / 9)};

        localOnly = LocalImageRegistry.getInstance().contains(info.id);
        localFile = ArtifactFiles.getArtifactFile(info.id);
        updateLoadMode();
    }

    /**
     * Modes: 1 local artifact, 2 local GIF file, 3 colored finished picture via ColorGlideModel, 4
     * remote thumbnail, 5 cache model or thumbnail template, 6 the gif field. A local artifact
     * with a gif, artifactState 2 and no GIF file on disk falls back to 1. No local file, a
     * thumbUrl and type "normal" gives 4. The API 21 check applies only when there is neither a
     * local file nor a thumbUrl; failing it gives 5.
     */
    public void updateLoadMode() {
        if (localFile.exists()) {
            // 存在本地文件
            if (!TextUtils.isEmpty(data.gif) && data.artifactState == 2) {
                // 有本地GIF文件时使用本地GIF
                if (ArtifactFiles.getGifFile(data.id)
                        .exists()) {
                    loadMode = 2;
                } else {
                    loadMode = 1;
                }
            } else if (!TextUtils.isEmpty(data.gif) && data.progress < 0) {
                // 未染过色使用GIF
                loadMode = 6;
            } else {
                // 使用本地普通图
                loadMode = 1;
            }
        } else if (!TextUtils.isEmpty(data.thumbUrl)) {
            // 有缩略图的时候
            if (data.artifactState == 2 && TextUtils.equals(data
                    .type, "colored")) {
                // 彩色完成稿
                loadMode = 3;
            } else {
                // 其他情况下载缩略图
                loadMode = 4;
            }
        } else if (!TextUtils.isEmpty(data.gif) && Build.VERSION.SDK_INT >= 21) {
            // 没有缩略图，使用gif
            loadMode = 6;
        } else {
            // 其他情况
            loadMode = 5;
        }
    }

    /**
     * Returns null unless the item is bound and currently attached, so callers must handle a
     * missing view.
     */
    public View getRootView() {
        if (binding != null && attached) {
            return binding.getRoot();
        }
        return null;
    }

    public ViewDataBinding getBinding() {
        return binding;
    }


    /**
     * imageShown is reset before loading so that a previous binding's success cannot trigger a
     * show report. The cast throws ClassCastException for any other binding type. unlockAndShow
     * calls this again to refresh the whole card.
     */
    @Override
    public void onBinding(ViewDataBinding binding, int position) {
        this.binding = binding;
        imageShown = false;
        VideoItemBaseBinding inner = (VideoItemBaseBinding) binding;
        loadImage(inner.image, inner.progressBar);
        updateProgressState(inner.root, inner.topStartFlag, inner.topStartTxtFlag,
                inner.topStartProgressBar);
        hideView(inner.root, inner.topEndFlag, position);
        updateWatchVideoIcon(inner.root, inner.endBottomFlag);
        bindClickListener(binding, position, inner.image);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Reports only if the image has already loaded; otherwise the load callback reports when
        // it finishes.
        reportShowRate();
    }

    @Override
    public void onDetached() {
        super.onDetached();
        // Clears this picture's tracker entry when the card leaves the screen.
        ShowRateTracker.getInstance().remove(data.id);
    }

    @Override
    public void onRecycled(ViewDataBinding binding) {
        // Dropping the GIF reference and disposing the pending decode keeps a finished job from
        // writing into a view that is being recycled.
        if (gifDrawable != null) {
            gifDrawable = null;
        }
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }

    /**
     * Stops the GIF animation while paused; onResume restarts it.
     */
    @Override
    public void onPause() {
        if (gifDrawable != null) {
            gifDrawable.stop();
        }
    }

    @Override
    public void onResume() {
        if (gifDrawable != null) {
            gifDrawable.start();
        }
    }

    /**
     * Clears the previous GIF, pending decode and drawable first, so a reused view does not keep
     * the old picture. Modes 2 and 6 go through loadGif and leave requestBuilder null.
     */
    protected void loadImage(ImageView imageView, ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);

        if (gifDrawable != null) {
            gifDrawable = null;
        }
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }

        imageView.setImageDrawable(null);

        // Must run before the switch, because it fills size, which modes 3, 4 and 5 read.
        final ImageView.ScaleType scaleType = resolveScaleType();
        GlideRequests glideRequests = ImageLoader.withCustom(imageView.getContext());
        GlideRequest requestBuilder = null;

        switch (loadMode) {
            case 1: {
                // 加载本地文件
                requestBuilder = loadFromFile(glideRequests, localFile);
                break;
            }
            case 2: {
                // 加载本地 GIF
                loadGif(ArtifactFiles.getGifFile(data.id), imageView, progressBar, scaleType);
                break;
            }
            case 3:
                // The model carries the sized URL together with the local artifact file and a draw
                // config.
                requestBuilder = loadFromUrl(glideRequests, createLoadParams());
                break;
            case 4:
                // 下载缩略图
                requestBuilder = loadFromUrl(glideRequests, data
                        .getThumbUrlForSize(size[0], size[1]));
                break;
            case 5:
                // 如果是只在本地，则加载本地，否则从网络上加载
                if (localOnly) {
                    requestBuilder = loadFromCache(glideRequests);
                } else {
                    //从网络上加载
                    requestBuilder = loadFromUrl(glideRequests, this.getThumbnailUrl());
                }
                break;
            case 6:
                // 使用Gif
                loadGif(data.gif, imageView, progressBar, scaleType);
                break;
        }

        if (requestBuilder != null) {
            // On success the resolved scale type is applied; on failure the error icon is centred
            // instead of stretched. imageShown is set before reportShowRate, so a report follows
            // only a real image.
            requestBuilder.error(R.drawable.ic_img_fail).into(new com.bumptech.glide.request.target.DrawableImageViewTarget(imageView) {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    imageView.setScaleType(scaleType);
                    super.onResourceReady(resource, transition);
                    progressBar.setVisibility(View.GONE);
                    imageShown = true;
                    reportShowRate();
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    super.onLoadFailed(errorDrawable);
                    progressBar.setVisibility(View.GONE);
                    imageShown = false;
                }
            });
        }

    }

    /**
     * The bar is shown only for unfinished pictures with progress in 0–999 while showProgress is
     * on. Values below 10 are raised to 10, so 3 shows as 10 and 250 as 250. Otherwise a badge
     * from getPlaceholderRes is shown, and a non-empty label appears as text only when no badge is
     * returned.
     */
    protected void updateProgressState(ConstraintLayout constraintLayout, ImageView flag, TextView topStartTxtFlag, TxtProgressBar startProgressBar) {
        if (data.artifactState != 2 && showProgress && data.progress >= 0
                && data.progress < 1000) {
            flag.setVisibility(View.GONE);
            startProgressBar.setVisibility(View.VISIBLE);
            startProgressBar.setProgress(data.progress >= 10 ? data.progress : 10);
            topStartTxtFlag.setVisibility(View.GONE);
        } else {
            startProgressBar.setVisibility(View.GONE);

            int res = getPlaceholderRes();
            if (res > 0) {
                flag.setImageResource(res);
                flag.setVisibility(View.VISIBLE);
                topStartTxtFlag.setVisibility(View.GONE);
            } else {
                flag.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(data.label)) {
                    topStartTxtFlag.setText(data.label);
                    topStartTxtFlag.setVisibility(View.VISIBLE);
                } else {
                    topStartTxtFlag.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The base item always hides the top-end flag; constraintLayout and position are not read
     * here.
     */
    protected void hideView(ConstraintLayout constraintLayout, ImageView topEndFlag, int position) {
        topEndFlag.setVisibility(View.GONE);
    }

    protected void updateWatchVideoIcon(ConstraintLayout constraintLayout, ImageView flag) {
        // The flag shows only when the picture is locked and unlockViaVideo is false.
        if (unlockViaVideo || data.accessible) {
            flag.setVisibility(View.GONE);
        } else {
            // 有视频标志
            flag.setImageResource(R.drawable.ic_watch_video);
            flag.setVisibility(View.VISIBLE);
        }
    }

    protected void bindClickListener(ViewDataBinding binding, int position, ImageView imageView) {
        // The lambda captures this binding and position for a rebind after unlock.
        binding.getRoot()
                .setOnClickListener(v -> onItemClicked(binding, position, imageView, v));
    }

    /**
     * 以last点击时间，来控制点击频率
     */
    private void onItemClicked(ViewDataBinding binding, int position, ImageView imageView, View view) {
        long now = System.currentTimeMillis();
        // Clicks within 1000 ms of the last handled one on this item are dropped. After a click at
        // t=5000, a click at 5800 is ignored and one at 6000 passes.
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;

        showPicture(binding, position, imageView);
        // Runs even when clickDelegate is null and nothing launches.
        reportClickRate();
    }

    public void showPicture(ViewDataBinding binding, int position, ImageView imageView) {
        if (clickDelegate == null) {
            return;
        }

        // Passes whether the picture counts as unlocked, the loaded source, and a callback that
        // unlocks the item and rebinds it.
        clickDelegate.launchFromInfo(activity, data, unlockViaVideo || data.accessible, pageSource, loadSource, imageView, listener, () -> unlockAndShow(binding, position));
    }

    private void unlockAndShow(ViewDataBinding binding, int position) {
        // Marks the data unlocked before rebinding so the video flag refreshes. The rebind also
        // restarts the image load. It is skipped for a null binding or a negative position.
        data.accessible = true;
        if (binding != null && position >= 0) {
            this.onBinding(binding, position);
        }
    }


    //---------------------------common--------------------------------------

    protected boolean isJigsaw() {
        // A null or empty category array gives false. The id is on the left, so a null category id
        // is just no match.
        String jigsawId = CategoryID.Jigsaw();
        ImgEntity.BelongingCategory[] belongingArray = data.categories;
        if (belongingArray != null && belongingArray.length > 0) {
            for (ImgEntity.BelongingCategory belong : belongingArray) {
                if (jigsawId.equals(belong.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    // for subclass
    protected boolean isForYou(String imgId) {
        // In the base item the for-you badge never appears.
        return false;
    }

    protected void reportShowRate() {
        // Called on attach and on load success, so the report happens at whichever comes second.
        // Page source 4, then 2, is checked first. Otherwise testResFlag 0 picks a source by
        // updateType, and any type other than "day" or "releaseDate" reports nothing; a non-zero
        // flag reports as a test picture.
        if (!attached || !imageShown) {
            return;
        }

        if (4 == pageSource) {
            ShowRateTracker.getInstance().reportShow(data.id, PbnAnalyze.PicShowRate.From.NewDailyPic);
        } else if (pageSource == 2) {
            ShowRateTracker.getInstance().reportShow(data.id, PbnAnalyze.PicShowRate.From.ThemePackPic);
        } else if (data.testResFlag == 0) {
            if ("day".equals(data.updateType)) {
                // 一天一张的更新方式
                ShowRateTracker.getInstance().reportShow(data.id, PbnAnalyze.PicShowRate.From.LibraryLevelPic);
            } else if ("releaseDate".equals(data.updateType)) {
                // 按照运营发布时间更新方式
                ShowRateTracker.getInstance().reportShow(data.id, PbnAnalyze.PicShowRate.From.LibraryOpPic);
            }
        } else {
            ShowRateTracker.getInstance().reportShow(data.id, PbnAnalyze.PicShowRate.From.LibraryTestPic);
        }
    }

    protected void reportClickRate() {
        // 解锁按钮的频控打点
        PbnAnalyze.PicShowRate.Type type = PbnAnalyze.PicShowRate.Type.CLICK_UNLOCK;
        if (2 == pageSource) {
            if (data.access == 20) {
                type = PbnAnalyze.PicShowRate.Type.CLICK_PURCHASE;
            } else if (data.access == 20) {
                type = PbnAnalyze.PicShowRate.Type.CLICK_VIDEO;
            }
            ShowRateTracker.getInstance().reportClick(data.id, type, PbnAnalyze.PicShowRate.From.ThemePackPic);
            return;
        }

        if (!data.accessible) {
            type = PbnAnalyze.PicShowRate.Type.CLICK_VIDEO;
        }

        if (4 == pageSource) {
            ShowRateTracker.getInstance().reportClick(data.id, type, PbnAnalyze.PicShowRate.From.NewDailyPic);
        } else if (data.testResFlag == 0) {
            if ("day".equals(data.updateType)) {
                // 一天一张的更新方式
                ShowRateTracker.getInstance().reportClick(data.id, type, PbnAnalyze.PicShowRate.From.LibraryLevelPic);
            } else if ("releaseDate".equals(data.updateType)) {
                // 按照运营发布时间更新方式
                ShowRateTracker.getInstance().reportClick(data.id, type, PbnAnalyze.PicShowRate.From.LibraryOpPic);
            }
        } else {
            ShowRateTracker.getInstance().reportClick(data.id, type, PbnAnalyze.PicShowRate.From.LibraryTestPic);
        }
    }


    //------------------------image common-----------------------

    private ImageView.ScaleType resolveScaleType() {
        // wallpaper crops into the 16:9 box, so width 300 gives 300×533. normal and any other
        // sizeType stretch into a width×width square.
        final ImageView.ScaleType scaleType;
        if (TextUtils.equals(data.sizeType, "wallpaper")) {
            scaleType = ImageView.ScaleType.CENTER_CROP;
            size[0] = imageSize[0];
            size[1] = imageSize[1];
        } else if (TextUtils.equals(data.sizeType, "normal")) {
            scaleType = ImageView.ScaleType.FIT_XY;
            size[0] = this.width;
            size[1] = this.width;
        } else {
            scaleType = ImageView.ScaleType.FIT_XY;
            size[0] = this.width;
            size[1] = this.width;
        }
        return scaleType;
    }

    private String getThumbnailUrl() {
        // An empty or null thumbnail field selects the thumbPng template, and otherwise the
        // thumbThumb template is used.
        if (TextUtils.isEmpty(data.thumbnail)) {
            return data.getThumbPngForSize(size[0], size[1]);
        } else {
            return data.getThumbThumbForSize(size[0], size[1]);
        }
    }

    private ColorGlideModel createLoadParams() {
        ColorGlideModel params = new ColorGlideModel();
        //需要判断是否存在本地文件
        params.checkLocalFile = true;
        params.url = data.getThumbUrlForSize(size[0], size[1]);
        params.localFile = ArtifactFiles.getArtifactFile(data.id);
        // Builds the config from the mapped type and size type, and passes gradient pictures to
        // FillConfig's override check.
        params.drawConfig = ColorRegionHelper.buildDrawConfig(ColorTypeMapper.mapType(data.type), ColorTypeMapper.mapSizeType(data.sizeType), FillConfig
                .isOverrideActive(data.isGradient()));
        return params;
    }

    /**
     * Checks run in this order: finished (artifactState 2 or progress 1000), then a label
     * (returning -1 so the caller shows text), then for-you, jigsaw, wallpaper, colored (only when
     * useTextIcon is false), and new. -1 means no badge. For example, an unfinished, unlabelled
     * jigsaw picture gets icon_jigsaw when useTextIcon is true.
     */
    protected int getPlaceholderRes() {
        //完成
        if (data.artifactState == 2
                || data.progress == 1000) {
            return R.drawable.ic_self_check_true;
        }
        if (!TextUtils.isEmpty(data.label)) {
            return -1;
        }
        if (isForYou(data.id)) {
            // Both Chinese flags get the cn badge; every other value gets the gp one.
            String flag = App.getInstance().getString(R.string.pbn_language_flag);
            if ("zh-Hans".equals(flag)
                    || "zh-Hant-TW".equals(flag)) {
                // 简体 or 繁体
                return R.drawable.ic_for_you_cn;
            } else {
                // 英文
                return R.drawable.ic_for_you_gp;
            }
        } else if (isJigsaw()) {
            return useTextIcon ? R.drawable.icon_jigsaw : R.drawable.icon_jigsaw_txt;
        } else if ("wallpaper".equals(data.sizeType)) {
            return useTextIcon ? R.drawable.icon_wallpaper : R.drawable.icon_wallpaper_txt;
        } else if (!useTextIcon && "colored".equals(data.type)) {
            return R.drawable.icon_special;
        } else if (data.isNew) {
            return R.drawable.ic_new;
        } else {
            return -1;
        }
    }

    private GlideRequest loadFromCache(final GlideRequests requests) {
        // Both Glide caches are skipped, and the load runs at high priority.
        loadSource = ArtifactUrlProvider.getCacheModel(data.id);
        return requests.load(loadSource).priority(Priority.HIGH).
                skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
    }

    /**
     * load image from local file
     *
     * @param requests GlideRequests
     * @param file     File
     */
    private GlideRequest loadFromFile(final GlideRequests requests, final File file) {
        // Caches are skipped, so a file rewritten at the same path is read again instead of being
        // served from an earlier copy.
        loadSource = file;
        return requests.load(file).priority(Priority.HIGH)
                .skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
    }


    private void loadGif(Object data, final ImageView image, View progressBar, final ImageView.ScaleType scaleType) {
        // The parameter data shadows the picture field and holds either a File or the gif string.
        // Decoding runs on a new thread and results arrive on the main thread; a failure in any
        // step ends in showLoadError.
        loadSource = data;
        loadDisposable = Observable.just(data)
                .map(_data -> decodeGif(image, data, _data))
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(gifDrawable -> {
                    this.applyGif(image, scaleType, progressBar, gifDrawable);
                }, throwable -> {
                    this.showLoadError(image, progressBar, throwable);
                });
    }

    private static GifDrawable decodeGif(final ImageView imageView, final Object data, final Object _data) throws Exception {
        // target.get() blocks the worker thread until Glide has the file; DATA keeps the
        // downloaded bytes on disk.
        com.bumptech.glide.request.FutureTarget<File> target = ImageLoader.withCustom(imageView.getContext()).downloadOnly().load(data).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).submit();
        return new GifDrawable(target.get());
    }

    private void applyGif(final ImageView imageView, final ImageView.ScaleType scaleType, View progressBar, GifDrawable gifDrawable) throws Exception {
        // Kept so that onPause, onResume and recycling can reach the animation.
        this.gifDrawable = gifDrawable;
        imageView.setScaleType(scaleType);
        imageView.setImageDrawable(this.gifDrawable);
        progressBar.setVisibility(View.GONE);
        imageShown = true;
        reportShowRate();
    }

    /**
     * Mirrors the Glide failure path: a centred error icon, a hidden progress bar and no show
     * report.
     */
    private void showLoadError(ImageView imageView, View progressBar, Throwable throwable) throws Exception {
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.ic_img_fail);
        progressBar.setVisibility(View.GONE);
        imageShown = false;
    }

    private GlideRequest loadFromUrl(final GlideRequests requests, Object src) {
        loadSource = src;
        // Loads at normal priority and uses every Glide disk cache form.
        return requests.load(src).priority(Priority.NORMAL).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
    }

    public static void refreshPayFlag() {
        // Clicks read the new value at once; the video flag changes only on the next bind.
        unlockViaVideo = "cn".equals("gp")
                && PayConfig.isUnlockedAll();
    }

    @Override
    public int getLayout() {
        return R.layout.item_color_common_image;
    }

}
