/*
 * Binds one pack picture into an already inflated item view. bind() picks the image source from
 * the picture's saved work, starts an asynchronous load through ImageLoader, and sets the lock
 * overlay, unlock tip and video badge from the item data. The load listener hides the progress
 * view and tells an optional PackLoadListener that the load is done. On success it also records a
 * show-rate entry for the picture id. bind() overwrites the kept id without cancelling the old
 * one, so calling unbind() before binding a new item is what cancels the earlier pending record
 * and clears the earlier image request.
 */
package com.minovex.business.packs.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateTracker;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.packs.PackLoadListener;
import com.minovex.ImageLoader;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.model.PictureInfo;
import com.minovex.glide.ColorGlideModel;
import com.paintitfunny.colorbynumber.R;

import java.io.File;

/**
 * Keeps direct references to the child views found by id in the constructor; the view passed in
 * must be a FrameLayout or the cast throws ClassCastException.
 */
public class PackItemHolder {

    public FrameLayout rootView;
    public BorderImageView image;
    public View hiderView;
    public View lockView;
    public TextView tipText;
    public View videoView;
    public View progressView;

    private final int highlightColor;
    private final int borderWidth;

    /**
     * Holds the exact model last handed to the loader: a String path, the artifact File or a
     * ColorGlideModel. unbind() resets it to null.
     */
    public Object loadedSource;

    private String boundPictureId;

    public PackItemHolder(View v) {
        rootView = (FrameLayout) v;
        image = v.findViewById(R.id.iv_image);
        hiderView = v.findViewById(R.id.v_hider);
        lockView = v.findViewById(R.id.v_lock);
        tipText = v.findViewById(R.id.tv_tip);
        videoView = v.findViewById(R.id.v_video);
        progressView = v.findViewById(R.id.progress);
        // The highlight colour and border width are resolved once here, so setBorder() does not
        // parse or look them up on each call.
        highlightColor = Color.parseColor("#8100BF");
        borderWidth = v.getResources().getDimensionPixelSize(R.dimen.s1);
    }

    public void setBorder(boolean highlighted) {
        if (highlighted) {
            image.setBorder(highlightColor, borderWidth);
        } else {
            // Passing 0 for both colour and width is the unhighlighted state; invalidate() below
            // makes the view redraw with whichever values were just set.
            image.setBorder(0, 0);
        }
        image.invalidate();
    }

    /**
     * Cancels the show-rate record for the bound picture but, unlike unbind(), keeps both the id
     * and the image request.
     */
    public void cancelPendingAnalysis() {
        if (boundPictureId != null) {
            ShowRateTracker.getInstance().cancel(boundPictureId);
        }
    }

    /**
     * boundPictureId keeps this picture id so unbind() and cancelPendingAnalysis() can cancel its
     * show-rate record later.
     */
    public void bind(PackItemData data, @Nullable PackLoadListener loadListener) {
        final String pictureId = data.item.getPicture().getId();
        boundPictureId = pictureId;
        MyWorkEntity work = data.item.getWork();

        // Both callbacks return false so Glide still updates the target itself; loadListener is
        // told once per load, whether it fails or succeeds.
        RequestListener listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure the error icon is centred instead of stretched, and no show-rate
                // record is made.
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(R.drawable.ic_img_fail);
                progressView.setVisibility(View.GONE);
                if (loadListener != null) {
                    loadListener.onLoadFinished();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // A loaded picture is stretched with FIT_XY. The record uses the pictureId
                // captured when bind() ran, so a late callback records the picture it was started
                // for, not whatever the holder shows now.
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                progressView.setVisibility(View.GONE);
                if (loadListener != null) {
                    loadListener.onLoadFinished();
                }
                ShowRateTracker.getInstance().record(pictureId, PbnAnalyze.PicShowRate.From.PackPic);
                return false;
            }
        };

        // Progress is shown before any load starts, and each of the two listener callbacks hides
        // it again.
        progressView.setVisibility(View.VISIBLE);

        // no work yet: show the thumbnail; otherwise prefer the saved artifact file
        if (work == null) {
            String source = data.item.getPicture().getThumbPng(512);
            ImageLoader.with(rootView).load(source).listener(listener).into(image);
            loadedSource = source;
        } else {
            File f = ArtifactFiles.getFile(pictureId);
            // A saved artifact file wins over the work's path. It is loaded with no disk cache and
            // with the memory cache skipped, so a file rewritten under the same name is read again
            // rather than served from cache.
            if (f.exists()) {
                ImageLoader.with(rootView)
                        .load(f)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(listener)
                        .skipMemoryCache(true) // force reload
                        .into(image);
                loadedSource = f;
            } else {
                // Without an artifact file, the work's own path is used; when the work has no
                // path, it falls back to the 512 thumbnail.
                String source = work.getPath();
                if (source == null) {
                    source = data.item.getPicture().getThumbPng(512);
                }
                // Only works whose type and source both equal 2 go through ColorGlideModel,
                // requested at 512 by 512 with adjustSize on and no current colour id. Every other
                // work loads its path directly.
                if (work.getType() == 2 && work.getSource() == 2) {
                    ColorGlideModel model = new ColorGlideModel();
                    model.adjustSize = true;
                    model.curColorId = null;
                    model.size = new int[]{512, 512};
                    model.imgPath = source;
                    ImageLoader.with(rootView).load(model).listener(listener).into(image);
                    loadedSource = model;
                } else {
                    ImageLoader.with(rootView).load(source).listener(listener).into(image);
                    loadedSource = source;
                }
            }
        }

        // Locked items show the hider, the lock icon and a tip formatted from the item's unlock
        // count; for example, a count of 3 is passed as the argument of
        // pbn_jigsaw_paint_to_unlock.
        if (data.locked) {
            hiderView.setVisibility(View.VISIBLE);
            lockView.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            int count = data.item.getUnlockCount();
            tipText.setText(rootView.getResources()
                    .getString(R.string.pbn_jigsaw_paint_to_unlock, count));
        } else {
            hiderView.setVisibility(View.GONE);
            lockView.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);

            // unlocked but not accessible
            if (work == null && !data.item.getPicture().accessible()) {
                videoView.setVisibility(View.VISIBLE);
            } else {
                videoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Forgets the loaded source, clears the image request on this view, then cancels and drops the
     * pending show-rate record so a later cancelPendingAnalysis() does nothing.
     */
    public void unbind() {
        loadedSource = null;
        ImageLoader.with(rootView).clear(image);
        if (boundPictureId != null) {
            ShowRateTracker.getInstance().cancel(boundPictureId);
            boundPictureId = null;
        }
    }

    /**
     * Input for one bind() call: the picture, whether it is locked, and a checked flag that this
     * constructor leaves false.
     */
    public static class PackItemData {
        public PictureInfo item;
        public boolean locked;
        public boolean checked;

        public PackItemData(PictureInfo item, boolean locked) {
            this.item = item;
            this.locked = locked;
        }
    }

}
