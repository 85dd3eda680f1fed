/*
 * A RecyclerView holder that picks one image source per bind, loads it with Glide at the thumbnail
 * width, and sets the flag icon. Its HolderRef lives in a set shared with the adapter: bind adds
 * it, recycle clears the cell and removes it, and release through the ref clears without removing
 * it. The gif controls act on whatever drawable the ImageView holds at the time, so they only have
 * an effect once Glide has set an Animatable.
 */
package com.minovex.business.library.gallery;

import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minovex.business.color.files.ArtifactFiles;
import com.paintitfunny.colorbynumber.R;

import java.io.File;
import java.util.Set;

/**
 * One cell of a gallery grid. bind() shows, in this order, the user's finished artwork file, the
 * artwork URL, the animated picture (gif) or the picture's thumbnail, and a flag for a finished or
 * new picture. Each load is registered in the adapter's release set, so the adapter can let go of
 * every load at once.
 */
public class LibraryGalleryHolder extends RecyclerView.ViewHolder {
    /**
     * Picks the compact (icon only) variant of the cell flags.
     */
    public static boolean tagOptimize = true;

    public final FrameLayout rootLayout;
    public final ImageView imageView;
    private final ImageView flagView;
    private final int thumbWidth;
    private final Rect screenRect;
    private final Set<HolderRef> releasables;
    private final int sourceType;
    /**
     * One ref per holder, created with it; bind adds the same object every time, so the shared set
     * holds it only once.
     */
    private final HolderRef ref = new HolderRef(this);

    private GalleryItem galleryItem;
    /**
     * Remembered from the last bind so that getSource can report it.
     */
    private Object source;

    public LibraryGalleryHolder(@NonNull View itemView, int thumbWidth, Rect screenRect,
                                Set<HolderRef> releasables, int sourceType) {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.rootLayout);
        imageView = itemView.findViewById(R.id.imageView);
        flagView = itemView.findViewById(R.id.ivFlag);
        this.thumbWidth = thumbWidth;
        this.screenRect = screenRect;
        this.releasables = releasables;
        this.sourceType = sourceType;
    }

    /**
     * Released by the adapter: stops this holder's load and clears its picture.
     */
    public static class HolderRef {
        private final LibraryGalleryHolder holder;

        HolderRef(LibraryGalleryHolder holder) {
            this.holder = holder;
        }

        public void release() {
            holder.clear();
        }
    }

    public void bind(GalleryItem item, int position, String galleryTag) {
        galleryItem = item;
        ImgEntityAccessProxy entity = item.entity;
        // The id plus the gallery tag keeps the transition name unique when one picture appears in
        // more than one gallery.
        ViewCompat.setTransitionName(imageView, entity.getId() + "_" + galleryTag);
        boolean finished = entity.getArtifactState() == 2;
        File artifactFile = ArtifactFiles.getArtifactFile(entity.getId());
        // A finished picture uses its local artwork only if the file exists; with state 2 but no
        // file, the URL branch below can still apply.
        if (finished && artifactFile.exists()) {
            source = artifactFile;
        } else if (!TextUtils.isEmpty(item.artifactUrl) && entity.getArtifactState() != 0) {
            source = item.artifactUrl;
        } else if (!TextUtils.isEmpty(entity.getGif())) {
            source = entity.getGif();
        } else if (!TextUtils.isEmpty(entity.getThumbnail())) {
            source = entity.getThumbnail();
        } else {
            // The png is the last resort and is used without checking whether it is empty.
            source = entity.getPng();
        }
        // Registered before the load starts, so the adapter can release this cell while the load
        // is still running.
        releasables.add(ref);
        // override with a single value asks Glide for a thumbWidth by thumbWidth square.
        Glide.with(imageView).load(source).override(thumbWidth).into(imageView);
        updateFlag(finished, item.isNew);
    }

    private void updateFlag(boolean finished, boolean isNew) {
        if (flagView == null) {
            return;
        }
        // Finished takes precedence over new: a picture that is both finished and today's new one
        // shows the check icon.
        if (finished) {
            flagView.setVisibility(View.VISIBLE);
            flagView.setImageResource(R.drawable.ic_self_check_true);
        } else if (isNew) {
            flagView.setVisibility(View.VISIBLE);
            flagView.setImageResource(R.drawable.ic_new);
        } else {
            flagView.setVisibility(View.GONE);
            // Clearing the drawable as well as hiding the view keeps a reused cell from holding on
            // to the old icon.
            flagView.setImageDrawable(null);
        }
    }

    /**
     * What the cell shows: a File, or the URL string it was loaded from.
     */
    public Object getSource() {
        return source;
    }

    public GalleryItem getGalleryItem() {
        return galleryItem;
    }

    /**
     * Null when the loaded image isn't animated (a static picture, or nothing loaded yet), which
     * turns the gif methods into no-ops.
     */
    private Animatable animation() {
        Drawable drawable = imageView.getDrawable();
        return drawable instanceof Animatable ? (Animatable) drawable : null;
    }

    public void startGif() {
        Animatable gif = animation();
        // The isRunning checks make start and pause idempotent, so repeated calls are harmless.
        if (gif != null && !gif.isRunning()) {
            gif.start();
        }
    }

    public void pauseGif() {
        Animatable gif = animation();
        if (gif != null && gif.isRunning()) {
            gif.stop();
        }
    }

    public void stopGif() {
        pauseGif();
    }

    /**
     * Stopping first makes the animation start over even when it is already running.
     */
    public void restartGif() {
        Animatable gif = animation();
        if (gif != null) {
            gif.stop();
            gif.start();
        }
    }

    /**
     * Unlike release through HolderRef, recycle also removes the ref from the shared set, so the
     * adapter no longer reaches this holder.
     */
    public void recycle() {
        clear();
        releasables.remove(ref);
    }

    private void clear() {
        // The gif is stopped before Glide clears its drawable.
        pauseGif();
        // the application's manager finds the load even after the activity is destroyed
        Glide.with(imageView.getContext().getApplicationContext()).clear(imageView);
        imageView.setImageDrawable(null);
    }
}
