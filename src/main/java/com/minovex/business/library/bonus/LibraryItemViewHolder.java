/*
 * Shows one library picture in a recycled grid cell, choosing in bind between four sources: a gif
 * from the entity's gif source, the artifact gif file, the artifact as a still image, or a network
 * thumbnail, with a Lottie composition added in lottieView when its file exists. Only the
 * thumbnail path registers a layout listener that checks whether the image is fully on screen and
 * starts or stops a show in ShowRateTracker once the bitmap has arrived. Each bind first drops the
 * previous item's loads and listener; release ends tracking and clearImage cancels the gif load.
 */
package com.minovex.business.library.bonus;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.minovex.ImageLoader;
import com.minovex.GlideRequest;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateTracker;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.draw.lottie.CompositionLoadTask;
import com.minovex.common.share.ImageLoadTask;
import com.minovex.common.share.TextTruncateUtils;
import com.minovex.common.widget.TxtProgressBar;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.glide.RoundedCornersTransformation;
import com.paintitfunny.colorbynumber.R;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

public class LibraryItemViewHolder extends RecyclerView.ViewHolder {
    private Integer position;

    private ImgEntity entity;
    /**
     * bind resets this to 0 and each path sets its own value; only 1 lets onVisibilityChanged
     * report shows.
     */
    private int loadState; // 0-初始，1-网络缩略图，2-本地作品图，3-gif
    /**
     * Reused buffer for getLocationInWindow; index 1 holds the window y of the image's top edge.
     */
    private int[] location = new int[2];
    /**
     * Last computed visibility; onVisibilityChanged runs only when it flips, and bind resets it so
     * a reused cell starts from hidden.
     */
    private boolean visible = false;
    private final int thumbSize;
    /**
     * Only its height is read, as the lowest window y the image's bottom may reach and still count
     * as visible.
     */
    private final Rect visibleRect;
    /**
     * Set on a Glide path, at once for the artifact image and on arrival for the thumbnail; a
     * visible thumbnail records a show only once this is true.
     */
    private boolean thumbLoaded = false;
    /**
     * Source of the current load, readable through getTag: the gif string, the artifact gif File,
     * the artifact File or the thumbnail URL.
     */
    private Object tag;
    public final View rootLayout;
    public final ImageView imageView;
    public final View progressBar;
    public final ImageView flagView;
    public final LottieAnimationView lottieView;

    private CompositionLoadTask compositionTask;
    private GlobalLayoutListener layoutListener;
    private ImageLoadTask imageTask;
    /**
     * Gif shown by the current gif task; kept so cancelLoading and finalize can recycle it.
     */
    private GifDrawable gifDrawable;

    private final TxtProgressBar roundProgressBar;

    public LibraryItemViewHolder(View itemView, int thumbSize, Rect visibleRect) {
        super(itemView);

        rootLayout = itemView.findViewById(R.id.rootLayout);
        imageView = itemView.findViewById(R.id.imageView);
        progressBar = itemView.findViewById(R.id.progressBar);
        flagView = itemView.findViewById(R.id.ivFlag);
        lottieView = itemView.findViewById(R.id.lottieView);
        roundProgressBar = itemView.findViewById(R.id.roundProgressBar);

        this.thumbSize = thumbSize;
        this.visibleRect = visibleRect;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Height 0 means not laid out yet, so nothing is decided. Visible means fully inside: with
     * visibleRect height 1000 and image height 300, top y 600 gives bottom 900, visible; top y 800
     * gives 1100, hidden; a top y of 0 or less is hidden.
     */
    private void updateVisibility() {
        if (imageView.getHeight() == 0) {
            return;
        }
        imageView.getLocationInWindow(location);
        boolean newVisible = location[1] > 0
                && location[1] + imageView.getHeight() <= visibleRect.height();
        if (visible != newVisible) {
            visible = newVisible;
            onVisibilityChanged(visible);
        }
    }

    /**
     * Only the thumbnail path (state 1) reports. On becoming visible a show is recorded if the
     * bitmap has arrived and the holder still has an adapter position (-1 means none); otherwise
     * onResourceReady records it. On hiding the show stops and the listener is removed, so for
     * this bind no later layout pass rechecks visibility.
     */
    private void onVisibilityChanged(boolean newVisible) {
        if (loadState != 1) {
            return;
        }
        if (newVisible) {
            if (thumbLoaded) {
                if (getAdapterPosition() == -1) {
                    return;
                }
                ShowRateTracker.getInstance()
                        .recordShow(entity.getId(), PbnAnalyze.PicShowRate.From.LibraryBonusPic);
            }
        } else {
            ShowRateTracker.getInstance().stopShow(entity.getId());
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Before any bind entity is null, so only the listener is removed and no show is stopped.
     */
    public void release() {
        if (imageView != null) {
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        if (entity == null) {
            return;
        }
        ShowRateTracker.getInstance().stopShow(entity.getId());
    }

    /**
     * Cancels only the gif task and gif; a Glide request and composition task are cleared by the
     * next bind.
     */
    public void clearImage() {
        imageView.setImageDrawable(null);
        cancelLoading();

    }

    /**
     * Static nested class holding the holder explicitly; every global layout of the image's view
     * tree rechecks visibility.
     */
    public static class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        LibraryItemViewHolder holder;

        public GlobalLayoutListener(LibraryItemViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onGlobalLayout() {
            holder.updateVisibility();
        }
    }


    public void bind(ImgEntity entity, int position, boolean isBonus) {
        this.entity = entity;
        // Per-item state is reset so flags from the previous item in this recycled holder do not
        // carry into tracking.
        visible = false;
        thumbLoaded = false;
        loadState = 0;

        // Gives the image a transition name built from the picture id, e.g. id abc gives
        // abc_gallery.
        ViewCompat.setTransitionName(imageView, entity.getId() + "_gallery");
        // Artifact state 2 drives both the artifact gif path and the check flag in updateFlag.
        boolean hasArtifact = entity.getArtifactState() == 2;
        File artifactFile = ArtifactFiles.getArtifactFile(entity.getId());
        boolean artifactExist = artifactFile.exists();
        boolean compositionExist = ArtifactFiles.hasCompositionFile(entity.getId());

        // Whether is a gif pic.
        boolean isGifImage = entity.getGif() != null && !compositionExist;

        // Drops the previous item's tasks, request, gif and layout listener so a late result or
        // callback cannot act on this new item.
        cancelLoading();
        Glide.with(imageView.getContext()).clear(imageView);
        // The composition task is cancelled here rather than in cancelLoading, so clearImage
        // leaves it running.
        if (compositionTask != null) {
            compositionTask.cancel(true);
            compositionTask = null;
        }
        // With a composition file the lottie view is left as is here; applyComposition later shows
        // or hides it once the task returns.
        if (!compositionExist) {
            lottieView.setImageDrawable(null);
            lottieView.setVisibility(View.GONE);
        }
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        // Gif path: compositionExist is false here, so no composition is loaded, and no layout
        // listener is added, so shows are not tracked.
        if (isGifImage) {
            String tag = entity.getGif();
            this.position = position;
            this.tag = tag;
            loadState = 3;
            setLoadingVisible(true);
            imageView.setImageDrawable(null);
            // A null gif counts as failure: the load is reported and the fail icon shown centered.
            // A gif is stretched with FIT_XY, started, and kept for recycling.
            imageTask = new ImageLoadTask(tag, new Consumer<GifDrawable>() {
                @Override
                public void accept(GifDrawable gifDrawable) {
                    onGifLoaded(gifDrawable);
                }

                public void onGifLoaded(GifDrawable gifDrawable) {
                    if (gifDrawable == null) {
                        PbnAnalyze.PicLibLoadTracker.reportLoadPic(entity.getId(), "gif");
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        imageView.setImageResource(R.drawable.ic_img_fail);
                        setLoadingVisible(false);
                        thumbLoaded = false;
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        setLoadingVisible(false);
                        imageView.setImageDrawable(gifDrawable);
                        gifDrawable.start();
                        LibraryItemViewHolder.this.gifDrawable = gifDrawable;
                    }
                }
            });
            imageTask.executeOnExecutor(ImageLoadTask.executor);
        } else {
            // Whether has artifact.
            File imageFile = ArtifactFiles.getArtifactGifFile(this.entity.getId());
            // Artifact gif path needs artifact state 2 and the file on disk; the spinner is not
            // turned on and the gif is cropped rather than stretched.
            if (hasArtifact && imageFile.exists()) {
                this.position = position;
                this.tag = imageFile;
                loadState = 2;
                imageTask = new ImageLoadTask(imageFile, new Consumer<GifDrawable>() {
                    @Override
                    public void accept(GifDrawable gifDrawable) {
                        onGifLoaded(gifDrawable);
                    }

                    public void onGifLoaded(GifDrawable gifDrawable) {
                        if (gifDrawable == null) {
                            setLoadingVisible(false);
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                            imageView.setImageResource(R.drawable.ic_img_fail);
                            LibraryItemViewHolder.this.gifDrawable = null;
                        } else {
                            setLoadingVisible(false);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setImageDrawable(gifDrawable);
                            gifDrawable.start();
                            LibraryItemViewHolder.this.gifDrawable = gifDrawable;
                        }
                    }
                });
                imageTask.executeOnExecutor(ImageLoadTask.executor);
            } else if (artifactExist) {
                // Whether artifact exist.
                this.position = null;
                this.tag = artifactFile;
                loadState = 2;
                setLoadingVisible(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GlideRequest builder = ImageLoader.withCustom(imageView.getContext())
                        .asBitmap().load(artifactFile)
                        .priority(Priority.HIGH)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.drawable.ic_img_fail);

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    // 安卓4.4及以下使用圆角
                    int radius = imageView.getResources().getDimensionPixelSize(R.dimen.s4);
                    builder = builder.transform(new RoundedCornersTransformation(radius, 0));
                }
                builder.into(imageView);
                thumbLoaded = true;
            } else {
                // Thumbnail path: the artifact thumb URL is used when the entity has one,
                // otherwise the png thumb, both for thumbSize.
                String tag = entity.getArtifactUrlThumb() != null ? entity.getThumbArtifactUrl(thumbSize) : entity.getThumbPng(thumbSize);
                this.position = position;
                this.tag = tag;
                loadState = 1;
                // A new listener per bind; the old one was removed above, so this holder registers
                // only one at a time.
                layoutListener = new GlobalLayoutListener(this);
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                GlideRequest builder = ImageLoader.withCustom(imageView.getContext())
                        .asBitmap().load(tag)
                        .priority(Priority.NORMAL)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.ic_img_fail)
                        .listener(new RequestListener<Bitmap>() {
                            // Reports the failure with the message cut by TextTruncateUtils to
                            // 100, or null when Glide gives no exception; returning false lets the
                            // target below still show the error drawable.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                if (e == null) {
                                    PbnAnalyze.PicLibLoadTracker.reportLoadPic(entity.getId(), null);

                                } else {
                                    PbnAnalyze.PicLibLoadTracker.reportLoadPic(entity.getId(),
                                            TextTruncateUtils.truncate(e.getMessage(), 100));
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        });

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    // 安卓4.4及以下使用圆角
                    int radius = imageView.getResources().getDimensionPixelSize(R.dimen.s4);
                    builder = builder.transform(new RoundedCornersTransformation(radius, 0));
                }
                builder.into(new BitmapImageViewTarget(imageView) {

                    @Override
                    public void onLoadStarted(Drawable placeholderDrawable) {
                        super.onLoadStarted(placeholderDrawable);
                        setLoadingVisible(true);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Scale type is set before super so the new bitmap is cropped as it is
                        // applied.
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        super.onResourceReady(resource, transition);
                        setLoadingVisible(false);
                        thumbLoaded = true;
                        // Covers the cell becoming visible before its bitmap arrived:
                        // onVisibilityChanged skipped the record then because thumbLoaded was
                        // false.
                        if (visible) {
                            if (getAdapterPosition() == -1) {
                                return;
                            }
                            ShowRateTracker.getInstance().recordShow(entity.getId(), PbnAnalyze.PicShowRate.From.LibraryBonusPic);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // CENTER keeps the fail icon at its own size instead of cropped to fill.
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        super.onLoadFailed(errorDrawable);
                        setLoadingVisible(false);
                        thumbLoaded = false;
                    }
                });
            }

            // All three non-gif paths may show a composition in lottieView as well.
            if (compositionExist) {
                loadComposition(entity.getId(), ImageView.ScaleType.CENTER_CROP);
            }
        }

        updateFlag(hasArtifact, entity, isBonus);
    }

    /**
     * The check icon wins when an artifact exists or progress equals the bar's max, e.g. progress
     * 100 with max 100; otherwise isBonus picks the bonus icon, and 0 hides the flag. The round
     * progress bar is always hidden.
     */
    private void updateFlag(boolean hasArtifact, ImgEntity entity, boolean isBonus) {
        int bgResId = hasArtifact || entity.getProgress() == roundProgressBar.getMax() ? R.drawable.ic_self_check_true :
                isBonus ? R.drawable.ic_bonus_facebook : 0;
        roundProgressBar.setVisibility(View.GONE);
        if (bgResId == 0) {
            flagView.setImageDrawable(null);
            flagView.setVisibility(View.GONE);
        } else {
            flagView.setImageResource(bgResId);
            flagView.setVisibility(View.VISIBLE);
        }
    }


    private void setLoadingVisible(boolean show) {
        // findViewById gives null when the layout has no progressBar, so the call does nothing
        // then.
        if (progressBar == null) {
            return;
        }
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadComposition(String id, ImageView.ScaleType scaleType) {
        // If canLoad refuses, no task starts and the lottie view keeps its state; a started task
        // is kept so the next bind can cancel it.
        if (CompositionLoadTask.canLoad(id)) {
            compositionTask = new CompositionLoadTask(id, (result) -> applyComposition(scaleType, result));
            compositionTask.executeOnExecutor(CompositionLoadTask.executor);
        }
    }

    private void applyComposition(ImageView.ScaleType scaleType, CompositionLoadTask.CompositionResult result) {
        // A null result hides the lottie view; otherwise the composition loops without end, its
        // images supplied by the result's asset delegate.
        if(result != null) {
            lottieView.setVisibility(View.VISIBLE);
            lottieView.setScaleType(scaleType);
            lottieView.setRepeatCount(LottieDrawable.INFINITE);
            lottieView.setImageAssetDelegate(result.imageAssetDelegate);
            lottieView.setComposition(result.composition);
            lottieView.playAnimation();
        } else {
            lottieView.setImageDrawable(null);
            lottieView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Last recycling of a gif still held when the holder is garbage collected.
        if(gifDrawable != null) {
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }

    /**
     * cancel(true) may interrupt a running task. The view drops the gif before gifDrawable.recycle() is
     * called on it.
     */
    private void cancelLoading() {
        if (imageTask != null) {
            imageTask.cancel(true);
            // Clearing the fields makes a second call, e.g. clearImage then bind, do nothing.
            imageTask = null;
        }
        if(gifDrawable != null) {
            imageView.setImageDrawable(null);
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }
}
