/*
 * Feeds Glide the encoded bytes of a ColorGlideModel. The factory hands Glide a Loader whose load
 * data is keyed by the model itself, so any two models that ColorGlideModel.equals finds equal
 * share one cache entry. The Fetcher tries sources in a fixed order: a local file first, then a
 * drawn work thumbnail, then a download with the shared OkHttp client, whose callback reports to
 * Glide from OkHttp's thread. A downloaded image is written to the model's file, so a later load
 * of the same model finds it locally.
 */
package com.minovex.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.util.ByteBufferUtil;
import com.minovex.business.color.draw.ImageResource.ImageResourceDownloader;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.color.fill.filler.ThumbDrawer;
import com.minovex.data.db.entities.ImgEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Glide loader of ColorGlideModel: the encoded bytes of a local file when the model names one
 * that exists, else of the url download, scaled to the model's size and kept in its file; a
 * work's thumbnail that is missing with no url is drawn from its picture and progress.
 * (Encrypted artifacts are decrypted by GlideImgEntityLoader, which downloads them itself.)
 */
public class ColorGlideLoader implements ModelLoaderFactory<ColorGlideModel, ByteBuffer> {

    @NonNull
    @Override
    public ModelLoader<ColorGlideModel, ByteBuffer> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new Loader();
    }

    @Override
    public void teardown() {
    }

    static class Loader implements ModelLoader<ColorGlideModel, ByteBuffer> {

        @Nullable
        @Override
        public LoadData<ByteBuffer> buildLoadData(@NonNull ColorGlideModel model, int width, int height, @NonNull Options options) {
            // ObjectKey relies on the model's equals and hashCode, so every field those include
            // (urls, files, target size, curColorId and the flags) decides whether Glide reuses a
            // cached result.
            return new LoadData<>(new ObjectKey(model), new Fetcher(model));
        }

        @Override
        public boolean handles(@NonNull ColorGlideModel model) {
            // Every ColorGlideModel is accepted here; a model with no usable source fails later,
            // in loadData.
            return true;
        }
    }

    /** The first local file of the model that exists, or null. */
    static File findLocalFile(ColorGlideModel model) {
        // localFile is looked at only when checkLocalFile is set, and an existing one then wins
        // over file, thumbFile and imgPath.
        if (model.checkLocalFile && exists(model.localFile)) {
            return model.localFile;
        }
        if (exists(model.file)) {
            return model.file;
        }
        if (exists(model.thumbFile)) {
            return model.thumbFile;
        }
        // imgPath is treated as a local path only when it has no "://"; a path that contains it is
        // left for remoteUrl.
        if (!TextUtils.isEmpty(model.imgPath) && !model.imgPath.contains("://") && exists(new File(model.imgPath))) {
            return new File(model.imgPath);
        }
        return null;
    }

    /**
     * A work with neither thumbnail nor artifact (one from the cloud): its picture is fetched when
     * it is not on the device and the thumbnail drawn from it and the work's progress. The work
     * folder is named by the picture id (ArtifactFiles.rootDir). Null when it can't be drawn.
     */
    static File drawWorkThumb(File thumbFile) {
        // The parent directory's name is taken as the picture id, so thumbFile must sit directly
        // inside the work folder.
        String id = thumbFile.getParentFile().getName();
        try {
            // The picture is fetched only when its files are missing. An id with no entity, or a
            // failed download, ends in null rather than an exception.
            if (!ColorRegionHelper.isLocalFileExists(id)) {
                ImgEntity entity = ImageResourceDownloader.findEntity(id);
                if (entity == null) {
                    return null;
                }
                ImageResourceDownloader.getInstance().downloadSync(entity, null);
            }
        } catch (IOException e) {
            return null;
        }
        // ThumbDrawer writes into thumbFile and reports success. On success the same file is
        // returned, so loadData reads it like any other local file.
        return ThumbDrawer.drawProgress(ArtifactFiles.getRegionFile(id), ArtifactFiles.getOriginFile(id, false),
                ColorRegionHelper.loadRegions(id), thumbFile) ? thumbFile : null;
    }

    private static boolean exists(File file) {
        // An empty file counts as missing, so a zero-length file left by an earlier failed write
        // is skipped and the next source is tried.
        return file != null && file.isFile() && file.length() > 0;
    }

    /** The url to download: the model's url, or its path when that is a url. */
    static String remoteUrl(ColorGlideModel model) {
        // url wins over imgPath. imgPath is used only when it contains "://", the mirror image of
        // findLocalFile's check.
        if (!TextUtils.isEmpty(model.url)) {
            return model.url;
        }
        if (!TextUtils.isEmpty(model.imgPath) && model.imgPath.contains("://")) {
            return model.imgPath;
        }
        return null;
    }

    /** Decodes, scales to {@code size} when it differs and encodes as PNG; null when undecodable. */
    static byte[] scaleToSize(byte[] data, int[] size) {
        // With no target size the downloaded bytes are kept as they are, without being decoded at
        // all.
        if (size == null) {
            return data;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        // When the image already has the target size, the original bytes are returned unchanged
        // and keep their own format.
        if (bitmap.getWidth() == size[0] && bitmap.getHeight() == size[1]) {
            return data;
        }
        // size[0] is the width and size[1] the height. For example, a 1024x1024 download with size
        // {512, 512} is filtered down and re-encoded as a 512x512 PNG; the quality value 100 has
        // no effect on lossless PNG.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static class Fetcher implements DataFetcher<ByteBuffer> {

        private final ColorGlideModel model;
        /**
         * volatile because loadData sets it on Glide's thread while cancel may be called from
         * another thread.
         */
        private volatile Call call;

        Fetcher(ColorGlideModel model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super ByteBuffer> callback) {
            File local = findLocalFile(model);
            // A thumbnail is drawn only when no file exists and there is also no url; a work that
            // has a url downloads instead.
            if (local == null && remoteUrl(model) == null && model.thumbFile != null) {
                local = drawWorkThumb(model.thumbFile);
            }
            if (local != null) {
                try {
                    // A read error becomes a load failure, and no download is attempted after it.
                    callback.onDataReady(ByteBufferUtil.fromFile(local));
                } catch (IOException e) {
                    callback.onLoadFailed(e);
                }
                return;
            }
            String url = remoteUrl(model);
            if (url == null) {
                callback.onLoadFailed(new IOException("no source for the image"));
                return;
            }
            // The download is asynchronous: loadData returns at once, and the callback methods
            // below run later on OkHttp's dispatcher thread.
            call = OkHttpProvider.getClient().newCall(new Request.Builder().url(url).build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    callback.onLoadFailed(e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // try-with-resources closes the body on every path, including the early
                    // failure returns.
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful() || body == null) {
                            callback.onLoadFailed(new IOException("http " + response.code()));
                            return;
                        }
                        byte[] data = readAll(body.byteStream());
                        // An empty body is treated like an undecodable one. Otherwise the bytes
                        // are scaled to targetSize, which also yields null when they fail to
                        // decode.
                        data = data.length == 0 ? null : scaleToSize(data, model.targetSize());
                        if (data == null) {
                            callback.onLoadFailed(new IOException("undecodable image " + model.url));
                            return;
                        }
                        // The result is cached in model.file so that findLocalFile finds it next
                        // time. A failed write deletes the partial file, but the image is still
                        // delivered from memory.
                        if (model.file != null) {
                            try (FileOutputStream out = new FileOutputStream(model.file)) {
                                out.write(data);
                            } catch (IOException e) {
                                model.file.delete();
                            }
                        }
                        callback.onDataReady(ByteBuffer.wrap(data));
                    }
                }
            });
        }

        private static byte[] readAll(InputStream in) throws IOException {
            // Collects the whole body in memory, 8 KB at a time.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
            // Copied to a local first, so the null check and the cancel act on the same call.
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }

        @NonNull
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // This is REMOTE whatever source loadData actually used.
            return DataSource.REMOTE;
        }
    }
}
