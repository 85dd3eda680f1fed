/*
 * doInBackground checks the files, parses dynamic_lottie.json with Lottie and wraps the folder in
 * a delegate. The images are not read then, but each time Lottie asks the delegate for one,
 * through loadImage. IMAGE_CACHE is static and shared by every task, but only tasks built with
 * keepImages use it; its keys are absolute file paths, so two pictures never share an entry.
 * onPostExecute drops the result after a cancel, so a caller that no longer wants the answer must
 * cancel the task.
 */
package com.minovex.business.color.draw.lottie;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieResult;
import com.debug.log.Logger;
import com.minovex.business.color.files.ArtifactFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Loads the finish animation of a picture in the background: the Lottie composition of its
 * lottie folder (ArtifactFiles.lottieDir: dynamic_lottie.json, with dynamic_layer.json beside it)
 * and a delegate giving the composition's images from that folder. The result (null when the
 * animation can't be read) goes to the callback on the main thread, unless the task was
 * cancelled. With {@code keepImages} the decoded images stay in a small memory cache for the next
 * load of the same picture (pages that play it again); list items pass false.
 */
public class CompositionLoadTask extends AsyncTask<Void, Void, CompositionLoadTask.CompositionResult> {

    /** One background thread for all composition loads. */
    public static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        // A daemon thread never keeps the process alive; with a single thread, loads run one after
        // another in submission order.
        Thread t = new Thread(r, "CompositionLoadTask");
        t.setDaemon(true);
        return t;
    });
    /**
     * The same executor object as EXECUTOR, under a second name.
     */
    public static final Executor executor = EXECUTOR;

    private static final String JSON_NAME = "dynamic_lottie.json";
    /**
     * The budget is 8 MiB counted in bitmap bytes through sizeOf. A 1024×1024 ARGB_8888 image
     * takes 4 MiB, so two fit and a third evicts the least recently used.
     */
    private static final LruCache<String, Bitmap> IMAGE_CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public interface Callback {
        void onLoaded(CompositionResult result);
    }

    /** A loaded animation; the three delegate fields are the same delegate. */
    public static class CompositionResult {
        public final LottieComposition composition;
        public final ImageAssetDelegate imageAssetDelegate;
        public final ImageAssetDelegate assetDelegate;
        public final ImageAssetDelegate imageDelegate;

        CompositionResult(LottieComposition composition, ImageAssetDelegate delegate) {
            this.composition = composition;
            this.imageAssetDelegate = delegate;
            this.assetDelegate = delegate;
            this.imageDelegate = delegate;
        }
    }

    private final String imageId;
    private final Callback callback;
    private final boolean keepImages;

    public CompositionLoadTask(String imageId, Callback callback, boolean keepImages) {
        this.imageId = imageId;
        this.callback = callback;
        this.keepImages = keepImages;
    }

    public CompositionLoadTask(String imageId, Callback callback) {
        // keepImages is false, so decoded images are never cached.
        this(imageId, callback, false);
    }

    /** Whether the picture has a finish animation on the device. */
    public static boolean hasComposition(String imageId) {
        // A null id is rejected before the file check.
        return imageId != null && ArtifactFiles.hasCompositionFile(imageId);
    }

    public static boolean isLoadable(String imageId) {
        return hasComposition(imageId);
    }

    public static boolean canLoad(String imageId) {
        return hasComposition(imageId);
    }

    @Override
    protected CompositionResult doInBackground(Void... voids) {
        // Checked again on the worker thread; when the file is missing the callback gets null.
        if (!hasComposition(imageId)) {
            return null;
        }
        File dir = ArtifactFiles.lottieDir(imageId);
        try (InputStream in = new FileInputStream(new File(dir, JSON_NAME))) {
            // The folder's absolute path is passed as Lottie's cache key, so parses of the same
            // folder use the same key.
            LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonInputStreamSync(in, dir.getAbsolutePath());
            LottieComposition composition = result.getValue();
            if (composition == null) {
                Logger.error("CompositionLoadTask", "bad animation of " + imageId + ": " + result.getException());
                return null;
            }
            // The lambda keeps the folder, so images are resolved on demand for as long as the
            // composition is used, even after this task has finished.
            return new CompositionResult(composition, asset -> loadImage(dir, asset));
        } catch (IOException e) {
            Logger.error("CompositionLoadTask", "animation of " + imageId + " unreadable: " + e);
            return null;
        }
    }

    /** An image of the animation: the file named by the asset, in its folder below the lottie folder. */
    Bitmap loadImage(File dir, LottieImageAsset asset) {
        // A missing folder name means the image sits directly in the lottie folder; for example
        // dirName "images" and file "img_0.png" give lottie/images/img_0.png.
        String dirName = asset.getDirName() == null ? "" : asset.getDirName();
        File file = new File(new File(dir, dirName), asset.getFileName());
        String key = file.getAbsolutePath();
        if (keepImages) {
            Bitmap cached = IMAGE_CACHE.get(key);
            // A recycled bitmap is never given to Lottie; it is decoded again, and the new one
            // replaces the cache entry.
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        // A failed decode returns null to Lottie and is not cached.
        Bitmap bitmap = BitmapFactory.decodeFile(key);
        if (bitmap != null && keepImages) {
            IMAGE_CACHE.put(key, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(CompositionResult result) {
        // After a cancel the callback is never called; a null result (no animation) is delivered
        // like any other.
        if (callback != null && !isCancelled()) {
            callback.onLoaded(result);
        }
    }
}
