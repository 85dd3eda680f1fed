/*
 * Binds one group of four pieces from a BusinessJgsBean into a RecyclerView row laid out by
 * JgsGridBinder. bind() records whether all pieces are ready, switches the grid between its
 * expanded and tiled layouts, sets the row progress bar, finish label and lock masks, then for
 * each of the four pieces picks a target size, starts a Glide load from the local artifact file or
 * a remote URL, and updates the per-piece progress, flag and lock views. The load listeners add to
 * two shared counters; in an unlocked group the cards stay hidden until those counters reach four.
 * animateItems, gated by markVisible/markHidden, plays the lock-mask reveal once when a completed
 * bean stops being enabled.
 */
package com.minovex.business.daily.jgs;

import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.minovex.ImageLoader;
import com.minovex.GlideRequest;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateTracker;
import com.minovex.business.activities.ActivityAnimationController;
import com.minovex.business.activities.ActivityImageLoader;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.color.fill.ColorTypeMapper;
import com.minovex.color.fill.FillConfig;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.glide.ColorGlideModel;
import com.minovex.glide.RoundedCornersTransformation;
import com.minovex.library.base.ToastUtils;
import com.paintitfunny.colorbynumber.R;

import java.io.File;

public class DailyJgsViewHolder extends RecyclerView.ViewHolder {

    /**
     * Side in pixels of a square piece target, also the width of the wallpaper target.
     */
    private final int itemSize;
    /**
     * Width and height for "wallpaper" pieces, using integer division, e.g. itemSize 180 gives
     * {180, 320}.
     */
    private final int[] wallpaperSize;
    private final int spanCount;
    /**
     * Scratch size overwritten by bindItemImage for each piece just before loadRemoteImage reads
     * it, so it only holds the current piece's size during that call.
     */
    private final int[] targetSize = new int[2];
    /**
     * Reset to zero in bind and raised by the Glide listeners; together with failedCount it
     * decides when all four loads of an unlocked group have ended.
     */
    private int loadedCount;
    private int failedCount;
    /**
     * Result of bean.allPiecesReady() from the latest bind, read by the load callbacks to decide
     * whether to reveal the cards.
     */
    private boolean unlocked;
    private BusinessJgsBean businessBean;

    private String source;
    public final JgsGridBinder itemViews;
    /**
     * Glide model of each of the four pieces from the latest bind: a File, a ColorGlideModel, a
     * URL string or the error drawable id.
     */
    private Object[] itemTags = new Object[4];
    /**
     * Shared by all holders; while false the constructor hides every per-piece progress indicator
     * and updateItemStatus never shows one.
     */
    private static boolean progressEnabled;

    /**
     * item view是否在可视区域内
     */
    private boolean inView;

    /**
     * Read once when the class loads, with "off" as the default, and shared by every holder.
     */
    private static boolean tagOptimize = ABTestManager.getInstance().isOn("tag_optimize", "off");

    /**
     * spanCount 3 selects the path that uses the top-right flag view and the per-piece lock masks;
     * other counts leave those views untouched in bind.
     */
    public DailyJgsViewHolder(View itemView, int itemSize, int spanCount, String source) {
        super(itemView);
        this.spanCount = spanCount;
        this.source = source;
        itemViews = new JgsGridBinder(itemView, spanCount);
        if (!progressEnabled) {
            itemViews.hideProgress();
        }

        this.itemSize = itemSize;
        this.wallpaperSize = new int[] {itemSize, itemSize * 16 / 9};
        loadedCount = 0;
        failedCount = 0;
    }

    public BusinessJgsBean getBean() {
        return businessBean;
    }

    /**
     * position must be 0 to 3; returns the model that bind stored for that piece, or null before
     * the first bind.
     */
    public Object getTag(int position) {
        return itemTags[position];
    }

    /**
     * tag, when an Integer from 0 to 3, limits the lock-mask update to that one piece; any other
     * tag updates all four. bean.pieces must hold at least four entries.
     */
    public void bind(BusinessJgsBean bean, Object tag) {
        businessBean = bean;
        unlocked = bean.allPiecesReady();
        itemViews.setExpanded(unlocked);
        JgsGridBinder.ItemViews[] itemViewsArr = itemViews.itemViews;
        ImgEntityAccessProxy[] pieces = bean.pieces;
        boolean unlocked = this.unlocked;
        // An unlocked group shows the row progress bar until its four loads end; with span 3 it
        // also shows the finish label and hides every lock mask.
        if (unlocked) {
            itemViews.progressBar.setVisibility(View.VISIBLE);
            if (spanCount == 3) {
                if (itemViews.flagView != null) {
                    itemViews.flagView.setVisibility(View.VISIBLE);
                    ActivityImageLoader.loadFinishLabel(itemViews.flagView, source);
                }
                for (JgsGridBinder.ItemViews view : itemViewsArr) {
                    view.lockMask.setVisibility(View.GONE);
                }
            }

        } else {
            itemViews.progressBar.setVisibility(View.GONE);
            if (spanCount == 3) {
                if (itemViews.flagView != null) {
                    itemViews.flagView.setVisibility(View.GONE);
                }
                // Masks are shown and made clickable only when the bean is enabled; a tap on one
                // just shows the locked toast.
                View.OnClickListener unlockClickListener = DailyJgsViewHolder::onLockedClick;
                boolean setAll = true;
                // For example tag 2 updates only piece 2's mask and leaves the other three as they
                // were, while tag 5 or a non-Integer falls through to the loop below.
                if (tag != null && tag instanceof Integer) {
                    int position = (int) tag;
                    if (position >= 0 && position < 4) {
                        setAll = false;
                        if (businessBean.enabled) {
                            itemViewsArr[position].lockMask.setOnClickListener(unlockClickListener);
                            itemViewsArr[position].lockMask.setVisibility(View.VISIBLE);
                        } else {
                            itemViewsArr[position].lockMask.setVisibility(View.GONE);
                        }
                    }
                }

                if (setAll) {
                    for (int i = 0; i < 4; i++) {
                        if (businessBean.enabled) {
                            itemViewsArr[i].lockMask.setOnClickListener(unlockClickListener);
                            itemViewsArr[i].lockMask.setVisibility(View.VISIBLE);
                        } else {
                            itemViewsArr[i].lockMask.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // Counters restart here, before the four loads begin, so the reveal in onImageLoaded waits
        // for this bind's results.
        loadedCount = 0;
        failedCount = 0;
        for (int i = 0; i < 4; i++) {
            itemTags[i] = bindItemImage(pieces[i], itemViewsArr[i], unlocked);
            // Show tracking is skipped only when span is 3 and the bean is enabled.
            boolean skipAnalysis = (spanCount == 3) && businessBean.enabled;
            if (!skipAnalysis) {
                ShowRateTracker.getInstance().trackShow(pieces[i].getId(), PbnAnalyze.PicShowRate.From.NewDailyPic);
            }
        }
    }

    private static void onLockedClick(View view) {
        ToastUtils.showToastRes(R.string.challenge_locked);
    }

    /**
     * Runs after each successful load; with an unlocked group it acts only when loaded plus failed
     * equals four, showing the four cards that bindItemImage left INVISIBLE and hiding the row
     * progress bar.
     */
    private void onImageLoaded() {
        if (unlocked && loadedCount + failedCount == 4) {
            itemViews.progressBar.setVisibility(View.GONE);
            for (JgsGridBinder.ItemViews itemView : itemViews.itemViews) {
                itemView.card.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same check as onImageLoaded, so a failed piece still counts toward four and the row does not
     * keep its progress bar.
     */
    private void onImageFailed() {
        if (unlocked && loadedCount + failedCount == 4) {
            itemViews.progressBar.setVisibility(View.GONE);
            for (JgsGridBinder.ItemViews itemView : itemViews.itemViews) {
                itemView.card.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Cards of an unlocked group start INVISIBLE and are revealed together by the load callbacks;
     * locked groups show them at once. Returns the Glide model used for the piece.
     */
    private Object bindItemImage(ImgEntityAccessProxy imgEntity,
        JgsGridBinder.ItemViews views, boolean unlocked) {
        ImageView.ScaleType scaleType;
        if (unlocked) {
            views.card.setVisibility(View.INVISIBLE);
        } else {
            views.card.setVisibility(View.VISIBLE);
        }

        String uuid = imgEntity.getId();
        Object model;
        // "wallpaper" gives a 9:16 target drawn CENTER_CROP; "normal" and any other size type give
        // a square target drawn FIT_XY.
        if (TextUtils.equals(imgEntity.getSizeType(), "wallpaper")) {
            targetSize[0] = wallpaperSize[0];
            targetSize[1] = wallpaperSize[1];
            scaleType = ImageView.ScaleType.CENTER_CROP;
        } else if (TextUtils.equals(imgEntity.getSizeType(), "normal")) {
            targetSize[0] = itemSize;
            targetSize[1] = itemSize;
            scaleType = ImageView.ScaleType.FIT_XY;
        } else {
            targetSize[0] = itemSize;
            targetSize[1] = itemSize;
            scaleType = ImageView.ScaleType.FIT_XY;
        }
        // finished is true only for artifact state 2, and isBw only for the type "colored"; both
        // together select the ColorGlideModel path in loadRemoteImage.
        boolean finished = imgEntity.getArtifactState() == 2;
        boolean isBw = "colored".equals(imgEntity.getType());
        File artifactFile = ArtifactFiles.getArtifactFile(imgEntity.getId());
        boolean artifactExist = artifactFile.exists();
        // An existing artifact file is loaded directly; only when it is missing is the remote URL
        // used.
        if (artifactExist) {
            model = loadLocalImage(views, uuid, scaleType,
                    artifactFile, finished);
        } else {
            model = loadRemoteImage(views, imgEntity, scaleType, isBw, finished);
        }
        updateItemStatus(views, finished, imgEntity, unlocked);
        updateLockState(views, imgEntity, unlocked);
        return model;
    }

    /**
     * For an unlocked group every piece's indicator and flag are cleared. Otherwise progress equal
     * to the indicator's max counts as finished, and the indicator shows only for progress of zero
     * or more on an unfinished piece while progressEnabled is true.
     */
    private void updateItemStatus(JgsGridBinder.ItemViews views,
        boolean finished, ImgEntity imgEntity, boolean unlocked) {
        if (unlocked) {
            views.progressIndicator.setVisibility(View.GONE);
            views.flagImage.setImageDrawable(null);
            views.flagImage.setVisibility(View.GONE);
            return;
        }

        boolean showIndicator;
        int progress = imgEntity.getProgress();
        int progressMax = views.progressIndicator.getMax();
        if ((progress == progressMax)) {
            finished = true;
        }
        if (progress < 0 || finished || !progressEnabled) {
            showIndicator = false;

            views.progressIndicator.setVisibility(View.GONE);
        } else {
            showIndicator = true;

            views.progressIndicator.setVisibility(View.VISIBLE);
            // 进度最少显示1%
            int minProgress = (int) (views.progressIndicator.getMax() * 0.01f);
            if (progress < minProgress) {
                progress = minProgress;
            }
            views.progressIndicator.setProgress(progress);
        }

        int flagResId = 0;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) views.flagImage.getLayoutParams();
        // showIndicator is always false when finished is true, so this branch runs for every
        // finished piece; span 3 puts the finish label top-right at s26 square with no margins and
        // returns.
        if (!showIndicator && finished) {
            if (spanCount == 3) {
                ActivityImageLoader.loadFinishLabel(views.flagImage, source);
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.width = lp.height = views.flagImage.getContext().getResources().getDimensionPixelOffset(
                        R.dimen.s26);
                lp.topMargin = 0;
                lp.rightMargin = 0;
                views.flagImage.setLayoutParams(lp);
                views.flagImage.setVisibility(View.VISIBLE);
                return;
            } else {
                flagResId = R.drawable.ic_self_check_true;
            }
        }

        // flagResId stays 0 for an unfinished piece, which clears the flag.
        if (flagResId == 0) {
            views.flagImage.setImageDrawable(null);
            views.flagImage.setVisibility(View.GONE);
            return;
        }

        lp.gravity = Gravity.LEFT | Gravity.TOP;
        // -2 is WRAP_CONTENT, so the check drawable keeps its own width at s16 height, nudged up
        // by one pixel.
        lp.width = -2;
        lp.height = views.flagImage.getContext().getResources().getDimensionPixelOffset(
                R.dimen.s16);
        lp.topMargin = -1;
        views.flagImage.setLayoutParams(lp);
        views.flagImage.setImageResource(flagResId);
        views.flagImage.setVisibility(View.VISIBLE);
    }

    /**
     * In a locked group a piece that is not accessible shows the watch-video icon; accessible
     * pieces and unlocked groups clear it.
     */
    private void updateLockState(JgsGridBinder.ItemViews views, ImgEntityAccessProxy imgEntity,
        boolean unlocked) {
        if (unlocked) {
            views.lockImage.setImageBitmap(null);
            views.lockImage.setVisibility(View.GONE);
            return;
        }

        if (!imgEntity.accessible()) {
            views.lockImage.setVisibility(View.VISIBLE);
            views.lockImage.setImageResource(R.drawable.ic_watch_video);
        } else {
            views.lockImage.setImageBitmap(null);
            views.lockImage.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes the artifact file as a bitmap with both Glide caches turned off, so each bind reads
     * the file's current contents. The listeners return false, so Glide still shows the bitmap or
     * the error drawable; on failure the scale type becomes CENTER so the error icon keeps its
     * size. Returns the File as the model.
     */
    private Object loadLocalImage(JgsGridBinder.ItemViews views, String uuid,
        ImageView.ScaleType scaleType, File file, boolean finished) {
        views.loadingBar.setVisibility(View.GONE);
        views.image.setScaleType(scaleType);
        GlideRequest builder = ImageLoader.withCustom(views.image.getContext())
                .asBitmap()
                .load(file)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .priority(Priority.HIGH)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.ic_img_fail)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                            Target<Bitmap> target,
                            boolean isFirstResource) {
                        failedCount++;
                        onImageFailed();
                        views.image.setScaleType(ImageView.ScaleType.CENTER);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model,
                            Target<Bitmap> target,
                            DataSource dataSource, boolean isFirstResource) {
                        loadedCount++;
                        onImageLoaded();
                        views.image.setScaleType(scaleType);
                        return false;
                    }
                });
        // On KITKAT and older the corners are rounded by a bitmap transformation with radius s4.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            int radius = views.image.getResources().getDimensionPixelSize(R.dimen.s4);
            builder = builder.transform(new RoundedCornersTransformation(radius, 0));
        }
        builder.into(views.image);
        return file;
    }

    /**
     * A finished "colored" piece loads a ColorGlideModel built from its first colored URL, or the
     * thumbnail artifact URL at targetSize. Other pieces load a URL string: the thumbnail artifact
     * URL when the artifact thumb is set, else the PNG URL when the thumbnail is empty, else the
     * thumbnail URL. Returns the model for itemTags.
     */
    private Object loadRemoteImage(JgsGridBinder.ItemViews views, ImgEntity entity,
        ImageView.ScaleType scaleType, boolean isBw, boolean finished) {
        Object model;
        GlideRequest builder;
        if (isBw && finished) {
            String url;
            if (entity.getColoredUrls() != null && entity.getColoredUrls().length != 0) {
                url = entity.getColoredUrls()[0];
            } else {
                url = entity.getThumbArtifactUrl(targetSize[0], targetSize[1]);
            }
            // No URL at all: the error icon is shown, the failure is counted at once and the
            // drawable id is returned, so the group can still reach four.
            if (url == null) {
                views.image.setScaleType(ImageView.ScaleType.CENTER);
                ImageLoader.withCustom(views.image.getContext()).load(R.drawable.ic_img_fail).into(views.image);
                views.loadingBar.setVisibility(View.GONE);
                failedCount++;
                onImageFailed();
                return R.drawable.ic_img_fail;
            }
            ColorGlideModel colorGlideModel = new ColorGlideModel();
            colorGlideModel.colored = true;
            colorGlideModel.url = url;
            colorGlideModel.file = ArtifactFiles.getArtifactFile(entity.getId());
            colorGlideModel.config = ColorRegionHelper
                    .create(ColorTypeMapper.fromType(entity.getType()), ColorTypeMapper.fromSizeType(entity.getSizeType()),
                            FillConfig.isOverrideActive(entity.isGradient()));
            model = colorGlideModel;
            builder = ImageLoader.withCustom(views.image.getContext()).asBitmap().load(model)
                    .priority(Priority.NORMAL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_img_fail);
        } else {
            String url;
            if (entity.getArtifactUrlThumb() != null) {
                url = entity.getThumbArtifactUrl(targetSize[0], targetSize[1]);
            } else if (TextUtils.isEmpty(entity.getThumbnail())) {
                url = entity.getThumbPng(targetSize[0], targetSize[1]);
            } else {
                url = entity.getThumbThumb(targetSize[0], targetSize[1]);
            }
            model = url;
            builder = ImageLoader.withCustom(views.image.getContext()).asBitmap().load(model)
                    .priority(Priority.NORMAL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_img_fail);
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            int radius = views.image.getResources().getDimensionPixelSize(R.dimen.s4);
            builder = builder.transform(new RoundedCornersTransformation(radius, 0));
        }
        // Glide calls this RequestListener before the target below, so the FIT_XY set on success
        // is replaced by scaleType in the target's onResourceReady; the scaleType passed in is
        // what the bitmap is drawn with.
        final JgsGridBinder.ItemViews itemRef = views;
        builder.listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                            Object model,
                            Target<Bitmap> target, boolean isFirstResource) {
                        failedCount++;
                        views.image.setScaleType(ImageView.ScaleType.CENTER);
                        onImageFailed();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model,
                            Target<Bitmap> target,
                            DataSource dataSource, boolean isFirstResource) {
                        loadedCount++;
                        onImageLoaded();
                        views.image.setScaleType(ImageView.ScaleType.FIT_XY);
                        return false;
                    }
                })

                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(views.image) {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        itemRef.loadingBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                            @Nullable Transition<? super Bitmap> transition) {
                        itemRef.image.setScaleType(scaleType);
                        super.onResourceReady(resource, transition);
                        itemRef.loadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        itemRef.image.setScaleType(ImageView.ScaleType.CENTER);
                        super.onLoadFailed(errorDrawable);
                        itemRef.loadingBar.setVisibility(View.GONE);
                    }
                });
        return model;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Sets inView for the holder; animateItems plays its reveal only while this is true.
     */
    public void markVisible() {
        inView = true;
    }

    public void markHidden() {
        inView = false;
    }

    /**
     * For a visible holder whose bean was completed and is no longer enabled, adds a reveal-out of
     * each of the four lock masks to newSetPlay. completed is then set to enabled in every case,
     * so completed true and enabled false plays once and makes completed false, and a change made
     * while off-screen is never animated later.
     */
    public void animateItems(AnimatorSet newSetPlay) {
        if (itemViews.itemViews == null || businessBean == null) {
            return;
        }

        if (inView) {
            if (businessBean.completed && !businessBean.enabled) {
                for (int i = 0; i < 4; i++) {
                    JgsGridBinder.ItemViews views = itemViews.itemViews[i];
                    ActivityAnimationController.playRevealOut(newSetPlay, views.lockMask, null);
                }
            }
        }
        businessBean.completed = businessBean.enabled;
    }

}
