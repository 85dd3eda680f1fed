package com.minovex.business.color.draw.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.debug.log.Logger;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.color.fill.ColorTypeMapper;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.data.model.source.BitmapFillData;
import com.minovex.color.fill.data.model.source.ColorFillData;
import com.minovex.color.fill.decode.ImageDecoder;
import com.minovex.color.fill.image.ImageConfig;
import com.minovex.library.base.BitmapHolder;

import java.io.File;

/**
 * Loads a coloured picture into a display-only fill view so its colouring can be replayed (finish
 * pages, preview, replay dialog). In the background the uncoloured picture (the line art) and the
 * coloured one are taken from the colouring page's bitmaps when it handed them over
 * ({@link #setBitmaps}), else decoded from the picture's files; the fill view's machine is built
 * from both, its regions numbered by the picture's region map. Then, on the
 * main thread, the listener gets the fill data to show and the coloured bitmap, or an error.
 */
public class ColorImageLoadTask extends AsyncTask<Void, Void, ColorImageLoadTask.Result> {

    /**
     * The page a task loads for. Each page implements the names it knows; the others lead to them.
     */
    public interface ColorImageLoadListener {
        /** The page still shows and may take the result. */
        default boolean canRender() {
            return onLaunched();
        }

        default boolean onLaunched() {
            return isActive();
        }

        default boolean isActive() {
            return true;
        }

        /** The fill view the picture is loaded into. */
        default FillColorImageView getFillView() {
            return getColorImageView();
        }

        default FillColorImageView getColorImageView() {
            return null;
        }

        /** The picture is loaded: the fill data to show and the coloured picture (may be null). */
        default void onImageReady(ColorFillData data, @Nullable Bitmap coloredBitmap) {
            onFillImageReady(data, coloredBitmap);
        }

        default void onFillImageReady(ColorFillData data, @Nullable Bitmap coloredBitmap) {
            onColorImageLoaded(data, coloredBitmap);
        }

        default void onColorImageLoaded(ColorFillData data, @Nullable Bitmap coloredBitmap) {
        }

        /** The picture could not be loaded. */
        default void onError() {
        }

        /** The picture's source file is not on the device; the page may fetch it and load again. */
        default void downloadImage() {
            onError();
        }

        /** The replay of the picture has ended. */
        default void onPlayCompleted() {
        }
    }

    static class Result {
        final ColorFillData fillData;
        final Bitmap coloredBitmap;

        Result(ColorFillData fillData, Bitmap coloredBitmap) {
            this.fillData = fillData;
            this.coloredBitmap = coloredBitmap;
        }
    }

    private final ColorImageLoadListener listener;
    private final String imageId;
    private final int colorType;
    private final int sizeType;
    private final boolean usePdf;
    private BitmapHolder originRef;
    private BitmapHolder coloredRef;
    private BitmapHolder idleRef;
    private volatile boolean sourceMissing;
    private boolean released;

    public ColorImageLoadTask(ColorImageLoadListener listener, String imageId, int colorType, int sizeType, boolean usePdf) {
        this.listener = listener;
        this.imageId = imageId;
        this.colorType = colorType;
        this.sizeType = sizeType;
        this.usePdf = usePdf;
    }

    /**
     * The colouring page's bitmaps (uncoloured, coloured, as last shown). The task keeps a hold
     * on each until {@link #release()} and the end of its background work.
     */
    public void setBitmaps(BitmapHolder origin, BitmapHolder colored, BitmapHolder idle) {
        releaseBitmaps();
        originRef = hold(origin);
        coloredRef = hold(colored);
        idleRef = hold(idle);
    }

    private static BitmapHolder hold(BitmapHolder holder) {
        if (holder != null) {
            holder.retain();
        }
        return holder;
    }

    private static Bitmap usable(BitmapHolder holder) {
        Bitmap bitmap = holder == null ? null : holder.getBitmap();
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    @Override
    protected Result doInBackground(Void... voids) {
        if (isCancelled() || !listener.canRender()) {
            return null;
        }
        FillColorImageView fillView = listener.getFillView();
        if (fillView == null) {
            return null;
        }
        int[] size = ColorTypeMapper.mapFillSize(colorType, sizeType, usePdf);
        Bitmap origin = usable(originRef);
        if (origin == null) {
            try {
                origin = ImageDecoder.decode(ArtifactFiles.getOutlineFile(imageId), size[0], size[1]);
            } catch (Exception e) {
                Logger.error("ColorImageLoadTask", "decode outline failed " + e.getMessage());
            }
        }
        if (origin == null) {
            sourceMissing = !ArtifactFiles.getOutlineFile(imageId).exists();
            return null;
        }
        Bitmap colored = usable(coloredRef);
        if (colored == null) {
            colored = usable(idleRef);
        }
        if (colored == null) {
            File artifact = ArtifactFiles.getArtifactFile(imageId);
            if (artifact.exists()) {
                colored = BitmapFactory.decodeFile(artifact.getAbsolutePath());
            }
        }
        if (isCancelled()) {
            return null;
        }
        if (colored != null && (colored.getWidth() != origin.getWidth() || colored.getHeight() != origin.getHeight())) {
            // the colouring page's layer is at the region map's size: the machine's layer is the line art's
            colored = Bitmap.createScaledBitmap(colored, origin.getWidth(), origin.getHeight(), false);
        }
        // the machine works on its own copy; the display keeps the original. The view shows the
        // line art itself (not a render at FillConfig's scale), so content and source are one size
        Bitmap machineBase = origin.copy(Bitmap.Config.ARGB_8888, true);
        fillView.initWithColoredBitmap(machineBase, colored, new ImageConfig.Size(origin.getWidth(), origin.getHeight()), false, null);
        // the regions are numbered by the region map, as the colouring page numbered the progress
        Bitmap regionMap = BitmapFactory.decodeFile(ArtifactFiles.loadSource(imageId, false).getAbsolutePath());
        if (regionMap != null && fillView.getMachine() != null) {
            fillView.getMachine().setSource(regionMap, machineBase);
        }
        return new Result(BitmapFillData.create(origin), colored);
    }

    @Override
    protected void onPostExecute(Result result) {
        if (result == null) {
            if (sourceMissing) {
                listener.downloadImage();
            } else {
                listener.onError();
            }
            return;
        }
        if (listener.canRender()) {
            listener.onImageReady(result.fillData, result.coloredBitmap);
        }
    }

    public void cancel() {
        cancel(true);
    }

    /** Gives back the holds on the colouring page's bitmaps. */
    public void releaseBitmaps() {
        if (originRef != null) {
            originRef.release();
            originRef = null;
        }
        if (coloredRef != null) {
            coloredRef.release();
            coloredRef = null;
        }
        if (idleRef != null) {
            idleRef.release();
            idleRef = null;
        }
    }

    @Override
    protected void onCancelled() {
        if (released) {
            releaseBitmaps();
        }
    }

    /**
     * Cancels the task and gives back its holds: at once when it has ended, else in
     * {@link #onCancelled()} once the background decode that reads them has ended.
     */
    public void release() {
        released = true;
        cancel(true);
        if (getStatus() == Status.FINISHED) {
            releaseBitmaps();
        }
    }
}
