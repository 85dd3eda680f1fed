/*
 * Binds one saved work to a grid cell: the colored flag, a progress bar for unfinished works, and
 * the picture. bind picks one image source in order. First comes a preview file for colored works,
 * decoded off the main thread. If there is none, it uses a local thumbnail loaded by Glide with no
 * caching. Otherwise it loads a ColorGlideModel by Glide with full disk caching and a target that
 * toggles the loading view. The decode task, gif and Glide target are kept in fields, so the next
 * bind can cancel or release them, and recycle releases the decode task and gif.
 */
package com.minovex.business.self.mywork;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.Target;
import com.debug.log.Logger;
import com.minovex.ImageLoader;
import com.minovex.GlideRequest;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.common.share.ImageLoadTask;
import com.minovex.common.widget.SquareCardView;
import com.minovex.common.widget.TxtProgressBar;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.glide.ColorGlideModel;
import com.minovex.glide.GlideImgEntityLoader;
import com.minovex.glide.GlideRoundTransform;
import com.minovex.glide.RoundedCornersTransformation;
import com.paintitfunny.colorbynumber.R;

import java.io.File;

public class WorkItemHolder extends SimpleViewHolder {
    /**
     * The preview gif currently shown. Only applyImage sets it, and clearImage releases it.
     */
    private pl.droidsonroids.gif.GifDrawable gifDrawable;
    public final ImageView image;
    public final SquareCardView card;
    public final View loadingView;
    public final View frame;
    public final View flag;
    private final TxtProgressBar roundProgress;
    /**
     * Taken from GlideImgEntityLoader.isRetryEnabled(). When true, an alternate thumbnail file
     * also counts as present, and the thumbnail load uses GlideRoundTransform instead of an error
     * drawable.
     */
    private final boolean useThumbCache;
    /**
     * Pixel size of R.dimen.s4, used as the corner radius by the rounded-corner transform on SDK
     * 19 and below.
     */
    private final int cornerRadius;
    private ImageLoadTask decodeTask;

    private MyWorkItem item;

    /**
     * Set to the bound position for preview and remote loads, and to null for the local thumbnail
     * path.
     */
    private Integer position;

    /**
     * The source chosen by the last bind: the preview File, the thumbnail File or the
     * ColorGlideModel.
     */
    private Object tag;

    /**
     * 0 at the start of each bind, 1 for a remote model load, and 2 for a preview or thumbnail
     * file.
     */
    private int loadType;

    public Object getTag() {
        return tag;
    }

    /**
     * Either the ImageView itself or a custom Glide target, so cancelPendingLoad knows which clear
     * overload to call.
     */
    private Object glideTarget;

    public WorkItemHolder(@NonNull View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.ivImage);
        card = itemView.findViewById(R.id.cardView);
        loadingView = card.findViewById(R.id.progressBar);
        frame = itemView.findViewById(R.id.img_frame);
        flag = itemView.findViewById(R.id.img_flag);
        roundProgress = itemView.findViewById(R.id.roundProgressBar);
        cornerRadius = itemView.getResources().getDimensionPixelSize(R.dimen.s4);
        useThumbCache = GlideImgEntityLoader.isRetryEnabled();
    }

    /**
     * Cancels the decode task and releases the gif; the next bind clears any Glide request.
     */
    public void recycle() {
        clearImage();
    }

    /**
     * The isRecycled check skips a gif that clearImage has already recycled.
     */
    public void pauseGif() {
        if (gifDrawable != null) {
            if (!gifDrawable.isRecycled()) {
                gifDrawable.stop();
            }
        }
    }

    public void resumeGif() {
        if (gifDrawable != null) {
            if (!gifDrawable.isRecycled()) {
                gifDrawable.start();
            }
        }
    }

    /**
     * Sets the flag, frame and progress from the entity. It then clears the previous bind's gif,
     * decode task and Glide request before starting exactly one new load.
     */
    public void bind(MyWorkItem item, int position) {
        this.item = item;
        loadType = 0;
        MyWorkEntity entity = item.getEntity();
        final String artifactId = entity.getId();
        // A per-work transition name, the work id plus _mywork, lets a shared element transition
        // find this image.
        ViewCompat.setTransitionName(image, artifactId + "_mywork");


        final boolean isColored = entity.getArtifactState() == 2;

        flag.setVisibility(isColored ? View.VISIBLE : View.GONE);
        frame.setVisibility(View.VISIBLE);
        card.setRadius(0);
        int rate = entity.getProgress();
        Logger.log("progress", rate);
        // A negative progress or a colored work hides the bar. With a max of 100, min is (int)1.9
        // = 1, so a progress of 0 is drawn as 1.
        if (rate >= 0 && !isColored) {
            roundProgress.setVisibility(View.VISIBLE);
            // 进度至少显示一个最小值
            int min = (int) (roundProgress.getMax() * 0.019F);
            if (rate <= min) {
                rate = min;
            }
            roundProgress.setProgress(rate);
        } else {
            roundProgress.setVisibility(View.GONE);
        }


        File smallArtifactFile = ArtifactFiles.getThumbFile(artifactId);
        boolean smallFileExist;
        // Whether a thumbnail exists decides between the local thumbnail path and the remote model
        // path below.
        if (useThumbCache) {
            smallFileExist = smallArtifactFile.exists() || ArtifactFiles.getAltThumbFile(artifactId).exists();
        } else {
            smallFileExist = smallArtifactFile.exists();
        }
        boolean isPainted = item.getEntity().getType() == 2;

        ImageView.ScaleType scaleType = null;
        // Size type 2 is cropped to fill the cell; every other size type is stretched with FIT_XY.
        if (entity.getSizeType() == 2) {
            scaleType = ImageView.ScaleType.CENTER_CROP;
        } else {
            scaleType = ImageView.ScaleType.FIT_XY;
        }

        // Releasing the old gif and cancelling the old load before choosing a new source keeps a
        // reused holder from showing or animating the previous work's picture.
        clearImage();
        cancelPendingLoad();

        File previewFile = ArtifactFiles.getGifFile(artifactId);
        // A preview file is used only for colored works. ImageLoadTask decodes it on its executor
        // and hands it to applyImage, and bind returns without starting a Glide request.
        if (isColored && previewFile.exists()) {
            this.position = position;
            this.tag = previewFile;
            loadType = 2;
            final ImageView.ScaleType finalScaleType = scaleType;
            decodeTask = new ImageLoadTask(previewFile, (gif)->applyImage(finalScaleType, gif));
            decodeTask.executeOnExecutor(ImageLoadTask.EXECUTOR);
            return;
        }

        // The thumbnail is read from disk at high priority with neither memory nor disk caching,
        // and loadingView is hidden at once.
        if (smallFileExist) {
            this.position = null;
            this.tag = smallArtifactFile;
            loadType = 2;
            image.setScaleType(scaleType);
            Logger.debug("[dxy] loadImage from thumb : " + smallArtifactFile.getAbsolutePath());
            GlideRequest builder = ImageLoader.withCustom(image.getContext())
                    .asBitmap()
                    .load(smallArtifactFile)
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            // On SDK 19 and below, the bitmap itself gets rounded corners of cornerRadius.
            if (Build.VERSION.SDK_INT <= 19) {
                builder = builder.transform(new RoundedCornersTransformation(cornerRadius, 0));
            }
            if (useThumbCache) {
                builder.transform(GlideRoundTransform.create(image.getContext(), this.item.getEntity())).into(image);
            } else {
                builder.error(R.drawable.ic_img_fail).into(image);
            }
            glideTarget = image;
            loadingView.setVisibility(View.GONE);
        } else {
            // With no local file, the remote model loads at normal priority with all disk caching
            // and shows ic_img_fail on error.
            this.position = position;

            ColorGlideModel model = new ColorGlideModel();
            model.url = entity.getArtifactUrl();
            TextUtils.isEmpty(model.url);
            // The model is marked colored only when the entity type is 2 and the artifact state is
            // 2.
            model.colored = isPainted && isColored;
            model.thumbFile = ArtifactFiles.getThumbFile(item.id);

            this.tag = model;
            loadType = 1;

            GlideRequest builder = ImageLoader.withCustom(image.getContext())
                    .asBitmap()
                    .load(model)
                    .priority(Priority.NORMAL)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_img_fail);

            if (Build.VERSION.SDK_INT <= 19) {
                builder = builder.transform(new RoundedCornersTransformation(cornerRadius, 0));
            }

            final ImageView.ScaleType finalScaleType = scaleType;
            // The scale type is set before each super call: CENTER for the drawable passed to
            // onLoadFailed, the chosen type for the bitmap passed to onResourceReady. loadingView
            // shows only after onLoadStarted.
            com.bumptech.glide.request.target.BitmapImageViewTarget target = new com.bumptech.glide.request.target.BitmapImageViewTarget(image) {

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    image.setScaleType(finalScaleType);
                    super.onResourceReady(resource, transition);
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    image.setScaleType(ImageView.ScaleType.CENTER);
                    super.onLoadFailed(errorDrawable);
                    loadingView.setVisibility(View.GONE);
                }
            };

            builder.into(target);
            glideTarget = target;
        }
    }

    /**
     * Receives the decoded gif. Null means decoding failed, so the failure icon is shown centered.
     * A decoded gif is started and kept in gifDrawable for pause, resume and release.
     */
    private void applyImage(ImageView.ScaleType scaleType, pl.droidsonroids.gif.GifDrawable gif) {
        if (gif == null) {
            loadingView.setVisibility(View.GONE);
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(R.drawable.ic_img_fail);
        } else {
            loadingView.setVisibility(View.GONE);
            image.setScaleType(scaleType);
            image.setImageDrawable(gif);
            gif.start();
            gifDrawable = gif;
        }
    }

    /**
     * Clears the last Glide request through the overload that matches what was stored, then
     * forgets it so a second call does nothing.
     */
    private void cancelPendingLoad() {
        if (glideTarget != null) {
            if (glideTarget instanceof View) {
                ImageLoader.withCustom(image.getContext()).clear((View)glideTarget);
            } else if (glideTarget instanceof Target) {
                ImageLoader.withCustom(image.getContext()).clear((Target<?>)glideTarget);
            }
            glideTarget = null;
        }
    }

    /**
     * Cancels a running preview decode and releases the shown gif; both fields are nulled, so
     * repeated calls do nothing.
     */
    private void clearImage() {
        if (decodeTask != null) {
            decodeTask.cancel(true);
            decodeTask = null;
        }
        if (gifDrawable != null) {
            // The gif is detached from the ImageView before recycle() is called on it.
            image.setImageDrawable(null);
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }
}
