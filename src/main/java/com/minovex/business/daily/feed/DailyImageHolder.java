/*
 * Binds one daily image into a feed card by picking one of four load paths. A gif loads through
 * ImageLoadTask when there is no thumbnail artifact URL and no colored artifact file. A local
 * colored file also loads through ImageLoadTask. A local preview file loads through Glide.
 * Otherwise a remote thumbnail URL loads through Glide. Each path records source, position and
 * loadState, shows or hides the progress bar and sets loaded. Only the thumbnail path installs a
 * layout listener that tracks whether the image lies within the parent bounds and reports shows
 * and hides to ShowRateTracker. cancelLoading runs before every bind and on recycle, so a reused
 * holder never shows a stale image.
 */
package com.minovex.business.daily.feed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.minovex.ImageLoader;
import com.minovex.GlideRequest;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateTracker;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.library.gallery.LibraryGalleryHolder;
import com.minovex.common.share.ImageLoadTask;
import com.minovex.common.share.TextTruncateUtils;
import com.minovex.common.widget.TxtProgressBar;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.glide.RoundedCornersTransformation;
import com.paintitfunny.colorbynumber.R;

import java.io.File;

public class DailyImageHolder extends BaseDailyHolder {

    public final ImageView imageView;
    public final FrameLayout cardView;
    public final View progressBar;

    public final ImageView flagView;
    public final TextView numberView;

    private final TxtProgressBar roundProgress;

    /**
     * Reused buffer that receives the image's window coordinates on every layout check.
     */
    private int[] location = new int[2];
    /**
     * True after the last layout check found the image inside the parent bounds; bind resets it to
     * false.
     */
    private boolean visible = false;
    /**
     * Set true once a drawable is on screen, or, on the preview path, as soon as its Glide request
     * is started. A show is reported only while this is true.
     */
    private boolean loaded = false;

    private VisibilityListener layoutListener;
    private pl.droidsonroids.gif.GifDrawable gifDrawable;

    /**
     * Card width in pixels; bind derives the request size from it, either square or 16:9.
     */
    private final int imageWidth;
    private final int[] size = new int[2];
    private final Animation enterAnimation;
    /**
     * Only its height is used, as the lower limit of the visibility check.
     */
    private final Rect parentBounds;

    /**
     * What the last bind loaded from: a gif path string, a colored File, a preview File or a
     * thumbnail URL string.
     */
    private Object source;
    /**
     * The adapter position given to bind; the preview path stores null instead.
     */
    private Integer position;
    /**
     * One of the STATE_ constants, recording which load path bind chose.
     */
    private int loadState;

    private ImageLoadTask loadTask;
    private PbnAnalyze.PicShowRate.From showFrom;

    public void setShowFrom(PbnAnalyze.PicShowRate.From from) {
        showFrom = from;
    }

    public DailyImageHolder(@NonNull View itemView, int width,
                            Animation animation,
                            Rect bounds) {
        super(itemView);

        cardView = itemView.findViewById(R.id.cardView);
        imageView = itemView.findViewById(R.id.ivImage);
        progressBar = itemView.findViewById(R.id.progressBar);

        flagView = itemView.findViewById(R.id.ivFlag);
        numberView = itemView.findViewById(R.id.tvNumber);

        roundProgress = itemView.findViewById(R.id.roundProgressBar);

        imageWidth = width;
        enterAnimation = animation;
        parentBounds = bounds;
    }

    /**
     * Runs on every global layout while the thumbnail listener is attached, and reports only when
     * the visible state changes.
     */
    private void updateVisibility() {

        // View 未被测量
        if (imageView.getHeight() == 0) {
            return;
        }

        imageView.getLocationInWindow(location);
        // The image counts as visible only if its top is below the window origin and its bottom
        // fits within the parent height. For example, a top of 100 with a height of 300 ends at
        // 400, which is visible in a parent 1000 high. A top of 0 never counts as visible.
        boolean newVisible = location[1] > 0 &&
                location[1] + imageView.getHeight() <= parentBounds.height();

        if (visible != newVisible) {
            visible = newVisible;
            reportVisibility(visible);
        }
    }

    /**
     * Reports only for thumbnail loads. A show also needs a loaded image and a holder still bound
     * to an adapter position.
     */
    private void reportVisibility(boolean isVisible) {
        if (loadState != STATE_THUMBNAIL) {
            return;
        }
        if (isVisible) {
            if(loaded){
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                ShowRateTracker.getInstance().reportShow(item.image.getId(), showFrom);
            }
        } else {
            // A hide also removes the layout listener, so no further visibility changes are
            // tracked for this item until the next bind installs a new listener.
            ShowRateTracker.getInstance().reportHide(item.image.getId());
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Cancels any pending task and drops the held gif. The view is cleared before gifDrawable.recycle()
     * so it stops showing that drawable.
     */
    private void cancelLoading() {

        // 取消异步载入
        Glide.with(imageView.getContext().getApplicationContext()).clear(imageView);
        // Dropping the reference means a later bind or recycle will not cancel this task a second
        // time.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // 停止动画
        if (gifDrawable != null) {
            // Detaches the drawable from the view before recycle(), so the view never holds a
            // recycled gif.
            imageView.setImageDrawable(null);
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }

    /**
     * Reports a hide whatever the load state is. It reads item, so bind must have run before this
     * is called.
     */
    @Override
    public void onDetach() {
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

        ShowRateTracker.getInstance().reportHide(item.image.getId());
    }

    public void startGif() {
        // Starts only when a gif is held and not recycled.
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.start();
        }
    }

    @Override
    public void onRecycle() {
        super.onRecycle();

        // Blanks the view first, so the old image is not visible while the loads are being
        // cancelled.
        imageView.setImageDrawable(null);
        cancelLoading();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Also calls recycle() on a gif still held when the holder is collected.
        if (gifDrawable != null) {
            gifDrawable.recycle();
        }
    }

    public Object getSource() {
        return source;
    }

    /**
     * Holds the holder strongly and forwards every global layout pass to updateVisibility.
     */
    public static class VisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

        DailyImageHolder holder;

        public VisibilityListener(DailyImageHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onGlobalLayout() {
            holder.updateVisibility();
        }
    }

    private DailyImageItem item;

    /**
     * Called from the load callbacks as well, to reflect whether the latest load succeeded.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void bind(DailyImageItem item, int position) {

        // Resets the per-bind flags, so a reused holder does not report a show that belongs to the
        // previous item.
        this.visible = false;
        this.loaded = false;

        this.item = item;

        ImgEntity entity = item.image;

        Integer viewPosition = this.position;

        // 缩放处理
        ViewCompat.setTransitionName(imageView, entity.getId() + "_daily");

        boolean isNew = item.isNew;
        boolean colored = entity.getArtifactState() == 2;
        boolean coloredFileExist = ArtifactFiles.getArtifactFile(entity.getId()).exists();
        // Gif use also requires that no thumbnail artifact URL and no colored artifact file exist,
        // so finished artwork takes priority over the animation.
        boolean isGif = !TextUtils.isEmpty(entity.getGif());

        // 产物地址不存在的情况下，检查gif
        boolean useGif = entity.getArtifactUrlThumb() == null && isGif && !coloredFileExist;

        ImageView.ScaleType scaleType;

        // A wallpaper is 16:9 tall and center-cropped; anything else is square and stretched with
        // FIT_XY. For example, width 360 gives height 640, and width 350 gives 622 because the
        // integer division rounds down.
        if (TextUtils.equals(entity.getSizeType(), "wallpaper")) {

            scaleType = ImageView.ScaleType.CENTER_CROP;

            size[0] = imageWidth;
            size[1] = imageWidth * 16 / 9;

        } else {

            scaleType = ImageView.ScaleType.FIT_XY;

            size[0] = imageWidth;
            size[1] = imageWidth;
        }

        // 清除原有图片
        imageView.setImageDrawable(null);

        // 取消现有载入任务
        cancelLoading();

        // Gif path: the callback runs with null when loading fails. It then shows the fail icon
        // centered rather than stretched, and logs the failure under the "gif" tag.
        if (useGif) {
            // 异步加载Gif图
            this.source = entity.getGif();
            this.position = position;
            this.loadState = STATE_GIF;

            progressBar.setVisibility(View.VISIBLE);

            loadTask = new ImageLoadTask(entity.getGif(),
                    gifDrawable -> {
                        progressBar.setVisibility(View.GONE);
                        if (gifDrawable == null) {
                            PbnAnalyze.PicLibLoadTracker.reportLoadPic(entity.getId() , "gif");
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                            imageView.setImageResource(R.drawable.ic_img_fail);
                            setLoaded(false);
                            this.gifDrawable = null;
                        } else {
                            imageView.setScaleType(scaleType);
                            setLoaded(true);
                            imageView.setImageDrawable(gifDrawable);
                            gifDrawable.start();
                            // The gif is kept in the field so that cancelLoading and finalize can
                            // recycle it later.
                            this.gifDrawable = gifDrawable;
                            // Only reports a show when an earlier layout check already marked the
                            // card visible and it is still bound to a position.
                            if (visible) {
                                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                                    return;
                                }
                                ShowRateTracker.getInstance().reportShow(entity.getId(), PbnAnalyze.PicShowRate.From.DailyPic);
                            }
                        }
                    });

            // 开始Gif载入
            loadTask.executeOnExecutor(ImageLoadTask.EXECUTOR);

        } else {

            // 去除类型动图
            File coloredFile = ArtifactFiles.getColoredFile(entity.getId());

            // Colored-file path: the callback works like the gif one but logs nothing. The
            // progress bar is not turned on here, only hidden when loading ends.
            if (colored && coloredFile.exists()) {
                // 缓存还在，重新加载

                this.source = coloredFile;
                this.position = position;
                this.loadState = STATE_CACHE;

                // The lambda parameter shadows the field of the same name, so the field is reached
                // only through this.gifDrawable.
                loadTask = new ImageLoadTask(coloredFile, gifDrawable -> {
                    progressBar.setVisibility(View.GONE);
                    if (gifDrawable == null) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        imageView.setImageResource(R.drawable.ic_img_fail);
                        this.gifDrawable = null;
                    } else {
                        imageView.setScaleType(scaleType);
                        imageView.setImageDrawable(gifDrawable);
                        gifDrawable.start();
                        this.gifDrawable = gifDrawable;
                    }
                });

                loadTask.executeOnExecutor(ImageLoadTask.EXECUTOR);

            } else {
                // 静态图像

                File file = ArtifactFiles.getPreviewFile(entity.getId());
                // The corner radius is used only on API 19 and below, where corners are rounded by
                // a Glide transformation.
                int radius = imageView.getResources().getDimensionPixelSize(R.dimen.s4);

                // Preview path: both Glide's memory cache and disk cache are skipped, so every
                // bind reads the file again. loaded is set right after the request is started, not
                // when it finishes.
                if (file.exists()) {

                    this.source = file;
                    this.position = null;
                    this.loadState = STATE_PREVIEW;

                    progressBar.setVisibility(View.GONE);

                    imageView.setScaleType(scaleType);

                    GlideRequest<Drawable> builder = ImageLoader.withCustom(imageView.getContext())
                            .load(file)
                            .priority(Priority.HIGH)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .error(R.drawable.ic_img_fail);

                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        builder = builder.transform(new RoundedCornersTransformation(radius, 0));
                    }

                    builder.into(imageView);
                    setLoaded(true);
                } else {
                    // 直接加载缩略图

                    String imgPath;
                    // Thumbnail URL priority: the artifact thumbnail comes first; if there is no
                    // small thumbnail, the full png is used; otherwise the small thumbnail is
                    // used. Each URL is sized from size.
                    if (entity.getArtifactUrl() != null) {
                        imgPath = entity.getThumbArtifactUrl(size[0], size[1]);
                    } else if (TextUtils.isEmpty(entity.getThumbnail())) {
                        // 没有产物预览图和小图的情况使用原图
                        imgPath = entity.getThumbPng(size[0], size[1]);
                    } else {
                        // 使用小图
                        imgPath = entity.getThumbThumb(size[0], size[1]);
                    }

                    this.source = imgPath;
                    this.position = position;
                    this.loadState = STATE_THUMBNAIL;

                    // A new listener is created for each thumbnail bind. The field always refers
                    // to the latest one, which reportVisibility and onDetach remove.
                    layoutListener = new VisibilityListener(this);
                    imageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

                    // 普通图片
                    GlideRequest<Bitmap> builder = ImageLoader.withCustom(imageView.getContext())
                            .asBitmap()
                            .load(imgPath)
                            .priority(Priority.NORMAL)
                            .listener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
                                // Logs the failure with the exception message cut to 100
                                // characters, or with null when there is no exception. Returning
                                // false lets the target below still show the error drawable.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                                    if(e == null){
                                        PbnAnalyze.PicLibLoadTracker.reportLoadPic(entity.getId() , null);
                                    }else{
                                        PbnAnalyze.PicLibLoadTracker.reportLoadPic(entity.getId(), TextTruncateUtils.truncate(e.getMessage(), 100));
                                    }
                                    return false;
                                }

                                // Returns false so the bitmap still reaches the target below.
                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .error(R.drawable.ic_img_fail);

                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        builder = builder.transform(new RoundedCornersTransformation(radius, 0));
                    }

                    builder.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            super.onLoadStarted(drawable);
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            // The scale type is set before the bitmap is applied, so it never
                            // appears with a fail icon's CENTER scaling.
                            imageView.setScaleType(scaleType);
                            super.onResourceReady(resource, transition);
                            progressBar.setVisibility(View.GONE);
                            setLoaded(true);
                            // Reports the show here because a visibility change that arrived
                            // before loading finished was skipped by reportVisibility while loaded
                            // was false.
                            if (visible) {
                                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                                    return;
                                }
                                ShowRateTracker.getInstance().reportShow(entity.getId(), PbnAnalyze.PicShowRate.From.DailyPic);
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable placeholder) {
                            // CENTER keeps the error icon at its natural size instead of
                            // stretching it to the card.
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                            super.onLoadFailed(placeholder);
                            progressBar.setVisibility(View.GONE);
                            setLoaded(false);
                        }
                    });
                }
            }
        }

        // 更新角标显示
        updateBadge(colored,
                isNew,
                "colored".equals(entity.getType()),
                "wallpaper".equals(entity.getSizeType()),
                entity);

        // The null check lets layouts without a number view reuse this holder.
        if(numberView != null){
            numberView.setText(String.valueOf(item.number));
        }
    }

    /**
     * Badge priority is colored, then wallpaper, then new, then no badge. The round progress bar
     * is always hidden here.
     */
    protected void updateBadge(boolean isColored,
                               boolean isNew,
                               boolean isColoredType,
                               boolean isWallpaper,
                               ImgEntity entity) {
        flagView.setAnimation(null);

        // A progress equal to the progress bar's maximum also counts as colored, even when the
        // artifact state says otherwise.
        isColored = isColored || entity.getProgress() == roundProgress.getMax();
        roundProgress.setVisibility(View.GONE);

        if (isColored) {
            flagView.setVisibility(View.VISIBLE);
            flagView.setImageResource(R.drawable.ic_self_check_true);
        } else if (isWallpaper) {
            flagView.setVisibility(View.VISIBLE);
            flagView.setImageResource(LibraryGalleryHolder.tagOptimize ? R.drawable.icon_wallpaper : R.drawable.icon_wallpaper_txt);
        } else if (isNew) {
            flagView.setVisibility(View.VISIBLE);
            flagView.setImageResource(R.drawable.ic_new);
        } else {
            flagView.setVisibility(View.GONE);
            flagView.setImageDrawable(null);
        }
    }

    // Gif加载
    private static final int STATE_GIF = 3;

    // 预览图加载
    private static final int STATE_PREVIEW = 2;

    // 缓存加载
    private static final int STATE_CACHE = 4;

    // 缩略图加载
    private static final int STATE_THUMBNAIL = 1;

    public boolean isLoaded() {
        return loaded;
    }
}
