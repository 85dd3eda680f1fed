/*
 * Supplies Glide with the encoded image bytes for an ImgEntityModel. For each model it picks one
 * source: a validated local artifact file, an image rebuilt by recovery, a remote artifact
 * download, a bundled asset, or a thumbnail URL. The factory builds a loader whose LoadData pairs
 * a model-based cache key with a fresh ImgEntityFetcher; Glide then calls loadData, later cleanup,
 * and cancel if the request is dropped. Remote artifacts are optionally decrypted, resized to the
 * colouring size, re-encoded as PNG and written to the artifact file, so a later load takes the
 * local-file branch. Recovery is serialized across fetchers by one static lock, and diagnostics
 * are logged through rate-limited static counters shared by every fetcher.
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
import com.bumptech.glide.util.ByteBufferUtil;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.business.color.draw.ColorProgressRescueThread;
import com.minovex.image.url.parser.ImageUrlParser;
import com.minovex.color.fill.ColorTypeMapper;
import com.minovex.color.fill.FillConfig;
import com.minovex.common.share.BitmapScaler;
import com.minovex.common.share.RecoveryNotifier;
import com.minovex.common.share.StorageUtils;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.encrypt.ColoredDecrypter;
import com.minovex.library.base.StreamUtils;
import com.minovex.log.AppLog;
import com.debug.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GlideImgEntityLoader implements ModelLoaderFactory<ImgEntityModel, ByteBuffer> {

    /**
     * Cached result of the remote-config flag item_retry; stays null until the first
     * isRetryEnabled call reads it.
     */
    private static Boolean retryEnabled;
    /**
     * Reads the flag once, treating a missing value as on, and returns the cached answer
     * afterwards; the check-then-set is unsynchronized, so concurrent first calls may each read
     * the config.
     */
    public static boolean isRetryEnabled() {
        if (retryEnabled == null) {
            retryEnabled = "on".equals(ABTestManager.getInstance().getString("item_retry", "on"));
        }
        return retryEnabled;
    }

    @Override
    @NonNull
    public ModelLoader<ImgEntityModel, ByteBuffer> build(@NonNull MultiModelLoaderFactory multiFactory) {
        // Each call returns a new loader that keeps no state of its own, which is why teardown has
        // nothing to release.
        return new ImgEntityLoader();
    }

    @Override
    public void teardown() {
        // Do nothing.
    }

    private class ImgEntityLoader implements ModelLoader<ImgEntityModel, ByteBuffer> {

        @Override
        @Nullable
        public ModelLoader.LoadData<ByteBuffer> buildLoadData(@NonNull ImgEntityModel imgEntityModel, int width, int height, @NonNull Options options) {

            // ObjectKey compares by the model's equals and hashCode, so Glide's caches reuse a
            // result only for models that compare equal.
            com.bumptech.glide.signature.ObjectKey key = new com.bumptech.glide.signature.ObjectKey(imgEntityModel);
            return new ModelLoader.LoadData<>(key, new ImgEntityFetcher(imgEntityModel));
        }

        @Override
        public boolean handles(@NonNull ImgEntityModel imgEntityModel) {
            // Accepts every ImgEntityModel; loadData decides whether the model is usable.
            return true;
        }
    }

    /**
     * Holds per-request network handles (call, responseBody, stream) so cancel and cleanup can
     * reach whichever request the load path started; one instance serves one load.
     */
    private static class ImgEntityFetcher implements DataFetcher<ByteBuffer> {


        final ImgEntityModel model;

        public ImgEntityFetcher(ImgEntityModel imgEntity) {
            this.model = imgEntity;
        }


        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super ByteBuffer> callback) {

            // imgEntity takes precedence when both entities are set; a model with neither fails at
            // once.
            if (model.imgEntity != null) {
                loadImgEntity(priority, callback);
            } else if (model.myWorkEntity != null) {
                loadMyWork(priority, callback);
            } else {
                callback.onLoadFailed(new RuntimeException("ImgEntityFetcher ERR"));
            }

        }

        /**
         * Resolves a my-work entry in order: existing artifact file, recovery when only the
         * outline file exists, remote artifact URL, and finally a storage diagnostic followed by
         * failure. Each branch returns right after starting its load or reporting failure.
         */
        private void loadMyWork(@NonNull Priority priority, @NonNull DataCallback<? super ByteBuffer> callback) {
            MyWorkEntity entity = model.myWorkEntity;


            assert entity != null;
            File downloadFile = com.minovex.business.color.files.ArtifactFiles.getArtifactFile(entity.getId());

            boolean hasFile = false;
            boolean recoverOk = false;
            boolean invalidFile = false;
            boolean validFile = false;
            if (downloadFile.exists()) {
                hasFile = true;
                // A directory, or a file lacking read or write access, cannot be served or
                // rewritten, so it is marked invalid and sent to recovery.
                if (downloadFile.isDirectory() || !downloadFile.canRead() || !downloadFile.canWrite()) {
                    invalidFile = true;
                }
                long length = downloadFile.length();
                // Empty files and files over 100 MiB (104,857,600 bytes) are treated as invalid
                // without decoding them.
                if (length == 0L || length > 100 * 1024 * 1024) {
                    invalidFile = true;
                }
                if (!invalidFile) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only decoding reads the image header without allocating pixels; an
                    // undecodable file leaves outWidth not positive, which marks it invalid.
                    options.inJustDecodeBounds = true;
                    try {
                        BitmapFactory.decodeFile(downloadFile.getAbsolutePath(), options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    validFile = options.outWidth > 0;
                    invalidFile = !validFile;
                }
            }
            if (hasFile) {
                // An invalid file is deleted and rebuilt by recover; a valid one is served
                // directly.
                if (invalidFile) {
                    recoverOk = recover(entity.getId());
                } else {
                    recoverOk = true;
                }
                if (recoverOk) {
                    loadFromFile(downloadFile, priority, callback);
                } else {
                    failThumbCrash(entity.getId(), priority, callback);
                }

                return;
            }

            // No artifact file but an outline file exists: recovery is attempted to produce the
            // artifact file, and downloadFile is then read.
            File outline = com.minovex.business.color.files.ArtifactFiles.getOutlineFile(entity.getId());
            if (outline.exists()) {
                recoverOk = recover(entity.getId());
                if (recoverOk) {
                    loadFromFile(downloadFile, priority, callback);
                } else {
                    failThumbCrash(entity.getId(), priority, callback);
                }
                return;
            }

            String url = entity.getArtifactUrl();

            if (!TextUtils.isEmpty(url)) {
                // The download is treated as encrypted only when the entry's type and status are
                // both 2; readAndDecode then runs the decrypter before decoding.
                boolean encrypted = entity.getType() == 2 && entity.getStatus() == 2;

                ColorGlideModel glideModel = new ColorGlideModel();
                glideModel.encrypted = encrypted;
                glideModel.url = url;
                // Target pixel size for the resize step in readAndDecode, derived from type, size
                // type and the gradient override.
                glideModel.size = com.minovex.business.color.util.ColorRegionHelper.getSize(entity.getType(), entity.getSizeType(), FillConfig.isOverrideActive(entity.isGradient()));
                // Setting file makes cacheAndDeliver write the decoded PNG here, so the next load
                // finds a valid local file.
                glideModel.file = downloadFile;
                loadFromRemote(glideModel, priority, callback);
                return;
            }
            // Nothing to load from: the storage check only logs diagnostics before the failure is
            // reported.
            checkStorageDirs(entity.getId());
            callback.onLoadFailed(new IOException("empty mywork " + entity.getId()));
        }


        /**
         * Same order as loadMyWork, with two differences: encryption is looked up in the my-work
         * table, and an entity without an artifact URL falls back to a bundled asset or its
         * thumbnail URL.
         */
        private void loadImgEntity(@NonNull Priority priority, @NonNull DataCallback<? super ByteBuffer> callback) {
            ImgEntity entity = model.imgEntity;


            assert entity != null;
            File downloadFile = com.minovex.business.color.files.ArtifactFiles.getArtifactFile(entity.getId());

            boolean recoverOk = false;
            boolean hasFile = false;
            boolean invalidFile = false;
            boolean validFile = false;
            if (downloadFile.exists()) {
                hasFile = true;
                if (downloadFile.isDirectory() || !downloadFile.canRead() || !downloadFile.canWrite()) {
                    invalidFile = true;
                }
                long length = downloadFile.length();
                if (length == 0L || length > 100 * 1024 * 1024) {
                    invalidFile = true;
                }
                if (!invalidFile) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try {
                        BitmapFactory.decodeFile(downloadFile.getAbsolutePath(), options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    validFile = options.outWidth > 0;
                    invalidFile = !validFile;
                }
            }
            if (hasFile) {
                if (invalidFile) {
                    recoverOk = recover(entity.getId());
                } else {
                    recoverOk = true;
                }
                if (recoverOk) {
                    loadFromFile(downloadFile, priority, callback);
                } else {
                    failThumbCrash(entity.getId(), priority, callback);
                }

                return;
            }

            File outline = com.minovex.business.color.files.ArtifactFiles.getOutlineFile(entity.getId());
            if (outline.exists()) {
                recoverOk = recover(entity.getId());
                if (recoverOk) {
                    loadFromFile(downloadFile, priority, callback);
                } else {
                    failThumbCrash(entity.getId(), priority, callback);
                }
                return;
            }

            String url = entity.getArtifactUrl();

            if (!TextUtils.isEmpty(url)) {
                boolean encrypted = false;
                if (entity.getTypeInt() == 2) {
                    // Synchronous database query on the fetcher's thread; only the first matching
                    // row's status is checked, and no row means unencrypted.
                    List<MyWorkEntity> myWorkEntities = DataRepository.getInstance().getDatabase().myWorkDao().getById(entity.getId());
                    if (!myWorkEntities.isEmpty() && myWorkEntities.get(0).getStatus() == 2) {
                        encrypted = true;
                    }
                }

                ColorGlideModel glideModel = new ColorGlideModel();
                glideModel.encrypted = encrypted;
                glideModel.url = url;
                // Type and size type are converted through ColorTypeMapper into the ints that
                // getSize takes.
                glideModel.size = com.minovex.business.color.util.ColorRegionHelper.getSize(ColorTypeMapper.toTypeInt(entity.getType()), ColorTypeMapper.toSizeInt(entity.getSizeType()), FillConfig.isOverrideActive(entity.isGradient()));
                glideModel.file = downloadFile;
                loadFromRemote(glideModel, priority, callback);
                return;
            }

            // Entries shipped with the app are read from assets instead of the network.
            if (com.minovex.data.local.ImgEntityChecker.getInstance().isLocal(entity.getId())) {
                loadFromAssets(entity.getId(), priority, callback);
            } else {

                String thumbUrl = entity.getPng();
                // When ImageUrlParser returns a URL, its {size}/{size} segment is replaced with
                // 512/512, e.g. .../{size}/{size}/a.png becomes .../512/512/a.png; a null result
                // means the raw png URL is fetched as is.
                String parsedUrl = ImageUrlParser.parse(thumbUrl);
                if (parsedUrl != null) {
                    final String suffix512 = "512/512";
                    loadFromUrl(parsedUrl.replace("{size}/{size}", suffix512), priority, callback);
                } else {
                    loadFromUrl(thumbUrl, priority, callback);
                }

            }
        }

        /**
         * Per-kind counters shared by all fetchers in the process; each report method logs only
         * while its counter is at most 3, so counts 0 to 3 log and advance and each kind is logged
         * at most four times per process.
         */
        static int thumbCrashCount = 0;
        static int storageErrorCount = 0;
        static int storageChangedCount = 0;
        static int recoveryErrCount = 0;

        /**
         * Diagnostic only: logs problems with the current files directory, then looks in other
         * possible storage roots for this id's marker file. Every path returns false.
         */
        private boolean checkStorageDirs(String id) {
            Logger.d("GlideImgEntityLoader", "checkDirError");
            String currDirPath = StorageUtils.getFilesDirPath(App.getInstance());
            File currDir = new File(currDirPath);
            if (!currDir.exists()) {
                reportStorageError(new StorageError("NotFound:" + currDirPath));
            } else {
                if (!currDir.isDirectory()) {
                    reportStorageError(new StorageError("NotDir:" + currDirPath));
                }
            }
            // This access check also runs when the directory is missing, so a missing directory
            // can be reported twice.
            if (!currDir.canRead() || !currDir.canWrite()) {
                reportStorageError(new StorageError("AccessErr:" + currDirPath));
            }

            // listFiles returns null when the path is not a readable directory, so null and an
            // empty listing are both reported as Empty.
            File[] files = currDir.listFiles();
            if (files == null || files.length == 0) {
                reportStorageError(new StorageError("Empty:" + currDirPath));
            }

            List<String> checkList = new LinkedList<>();


            //external
            boolean sdCardWritable = StorageUtils.isSdCardWritable();
            // The external files directory is added only when the card is writable and the path
            // differs from the current root; an exception while getting it is logged and that
            // directory skipped.
            if (sdCardWritable) {
                String externalDir = null;
                try {

                    File externalFilesDir = App.getInstance().getExternalFilesDir("");
                    if (externalFilesDir != null) {
                        externalDir = externalFilesDir.getPath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportStorageError(new StorageError("GetExDir:" + e.getMessage()));
                }

                if (externalDir != null && !externalDir.equals(currDirPath)) {
                    checkList.add(externalDir);
                }
            }

            //internal
            String internalDir = null;
            File internalFileDir = App.getInstance().getFilesDir();
            if (internalFileDir != null) {
                internalDir = internalFileDir.getPath();
            }
            if (internalDir != null && !internalDir.equals(currDirPath)) {
                checkList.add(internalDir);
            }


            //obb and data dirs
            String obbDirPath = "Android/data/" + App.getInstance().getPackageName() + "/files";
            // Both paths are relative, so File resolves them against the process working directory
            // rather than the filesystem root.
            String dataDirPath = "data/data/" + App.getInstance().getPackageName() + "/files";
            File obbDir = new File(obbDirPath);
            File dataDir = new File(dataDirPath);
            if (obbDir.exists()) {
                if (!currDirPath.equals(obbDir.getPath())) {
                    checkList.add(obbDir.getPath());
                }
            }
            if (dataDir.exists()) {
                if (!currDirPath.equals(dataDir.getPath())) {
                    checkList.add(dataDir.getPath());
                }
            }


            //check
            for (String path : checkList) {
                Logger.d("GlideImgEntityLoader", "check path " + path);
                // A marker named <id>executed under ColorByNum-v11/<id> in another root is
                // reported with both locations; e.g. id abc is checked at
                // <root>/ColorByNum-v11/abc/abcexecuted.
                File dir = new File(path, "ColorByNum-v11" + File.separator + id);
                File marker = new File(dir, id + "executed");
                if (marker.exists()) {
                    reportStorageChanged(new StorageChanged("curr=" + currDirPath + "_" + dir.getPath()));
                }
            }

            return false;
        }

        private static void reportThumbCrash(ThumbCrashErr err) {
            if (thumbCrashCount > 3) {
                return;
            }
            thumbCrashCount++;
            AppLog.logException(err, false, true);
        }

        private static void reportStorageError(StorageError err) {
            if (storageErrorCount > 3) {
                return;
            }
            storageErrorCount++;
            AppLog.logException(err, false, true);
        }

        private static void reportStorageChanged(StorageChanged err) {
            if (storageChangedCount > 3) {
                return;
            }
            storageChangedCount++;

            AppLog.logException(err, false, true);
        }

        private static void reportRecoveryErr(RecoveryErr err) {
            if (recoveryErrCount > 3) {
                return;
            }
            recoveryErrCount++;
            AppLog.logException(err, false, true);
        }

        /**
         * Set by whichever remote load runs, from OkHttp's callback thread for the body and
         * stream; cancel uses call and cleanup closes stream and responseBody.
         */
        Call call;
        ResponseBody responseBody = null;
        InputStream stream = null;

        /**
         * Deletes any existing artifact file, then, under the shared lock, rebuilds it through
         * ColorProgressRescueThread unless it already exists. Success notifies RecoveryNotifier;
         * failure is logged with the rescue's error text.
         */
        private boolean recover(String id) {
            Logger.d("GlideImgEntityLoader", "start recovery " + id);

            File file = com.minovex.business.color.files.ArtifactFiles.getArtifactFile(id);
            if (file.exists()) {
                boolean ok = file.delete();
                if (!ok) {
                    Logger.d("GlideImgEntityLoader", "delete file ERR: " + file.toString());
                }
            }
            boolean recoveryOk;
            synchronized (lock) {

                // Re-checked inside the lock: if another fetcher recovered the same id while this
                // one waited, the file now exists and recovery is not repeated.
                if (file.exists()) {
                    recoveryOk = true;
                } else {
                    StringBuilder errBuilder = new StringBuilder();
                    recoveryOk = ColorProgressRescueThread.recoverImage(id, false, errBuilder);
                    if (!recoveryOk) {
                        String err = errBuilder.toString();
                        reportRecoveryErr(new RecoveryErr("id=" + id + " : " + err));
                    }
                }
            }
            Logger.d("GlideImgEntityLoader", "end recovery rs = " + recoveryOk);
            if (recoveryOk) {
                RecoveryNotifier.getInstance().notifyRecovered(id);
            }
            return recoveryOk;
        }

        private void failThumbCrash(String id, @NonNull Priority priority, @NonNull DataCallback<? super ByteBuffer> callback) {
            // The message joins the id with the fill engine's last error code; the same exception
            // is both logged and passed to Glide as the load failure.
            ThumbCrashErr err = new ThumbCrashErr("id=" + id + "_" + com.minovex.color.fill.engine.state.ErrorCodes.lastCode);
            reportThumbCrash(err);
            callback.onLoadFailed(err);
        }

        /**
         * Static, so only one recovery runs at a time across every fetcher and id.
         */
        private static final Object lock = new Object();

        /**
         * Asynchronous: the callback fires later on OkHttp's thread with either the raw response
         * bytes or an error; the bytes are neither decoded nor cached.
         */
        private void loadFromUrl(String url, @NonNull Priority priority, @NonNull DataCallback<? super ByteBuffer> callback) {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            call = OkHttpProvider.getClient().newCall(request);
            FirebasePerfOkHttpClient.enqueue(call, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onLoadFailed(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    responseBody = response.body();
                    if (responseBody == null) {
                        callback.onLoadFailed(new IOException("empty resp body"));
                        return;
                    }
                    stream = responseBody.byteStream();
                    byte[] buffer = com.minovex.library.base.StreamUtils.readBytes(stream);
                    // A null or zero-length read counts as failure, so Glide never receives an
                    // empty buffer.
                    if (buffer == null || buffer.length == 0) {
                        callback.onLoadFailed(new IOException("read resp err"));
                    } else {
                        callback.onDataReady(ByteBuffer.wrap(buffer));
                    }
                }
            });
        }

        /**
         * Synchronous: reads the file through Glide's ByteBufferUtil on the calling thread and
         * reports the buffer or the IOException.
         */
        private void loadFromFile(File myFile, @NonNull Priority priority, @NonNull DataCallback<? super ByteBuffer> callback) {
            //send image
            ByteBuffer byteBuffer = null;
            IOException exception = null;
            try {
                byteBuffer = ByteBufferUtil.fromFile(myFile);
            } catch (IOException e) {
                e.printStackTrace();
                exception = e;
            }

            if (byteBuffer != null) {
                callback.onDataReady(byteBuffer);
            } else {
                // byteBuffer is null only when fromFile threw, so exception is set here.
                callback.onLoadFailed(exception);
            }
        }

        /**
         * Like loadFromUrl, but the body goes through readAndDecode (decrypt, resize, re-encode)
         * and the result is saved to model.file before delivery.
         */
        private void loadFromRemote(ColorGlideModel model, @NonNull Priority priority, @NonNull DataCallback<? super ByteBuffer> callback) {
            Request request = new Request.Builder()
                    .url(model.url)
                    .build();
            call = OkHttpProvider.getClient().newCall(request);
            FirebasePerfOkHttpClient.enqueue(call, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onLoadFailed(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    responseBody = response.body();
                    if (responseBody == null) {
                        callback.onLoadFailed(new IOException("empty resp body"));
                        return;
                    }
                    stream = responseBody.byteStream();
                    byte[] bytes = readAndDecode(model, stream, model.encrypted);

                    if (bytes == null || bytes.length == 0) {
                        callback.onLoadFailed(new IOException("read resp err"));
                    } else {
                        cacheAndDeliver(model, bytes, callback);
                    }

                }
            });

        }

        /**
         * Reads locald/<id>/png from the app's assets on the calling thread; e.g. id 42 opens
         * locald/42/png.
         */
        public void loadFromAssets(String id, @NonNull Priority priority, @NonNull DataCallback<? super ByteBuffer> callback) {
            ByteBuffer result = null;
            Exception t = null;
            try {
                InputStream inputStream = App.getInstance().getAssets().open("locald/" + id + "/png");
                byte[] array = StreamUtils.readBytes(inputStream);
                inputStream.close();
                result = ByteBuffer.wrap(array);
            } catch (Exception e) {
                e.printStackTrace();
                t = e;
            }

            if (result != null) {
                callback.onDataReady(result);
            } else {
                // result is null only when an exception was caught, so t is set.
                assert t != null;
                callback.onLoadFailed(t);

            }
        }


        /**
         * Returns PNG bytes at model.size, or null when reading, decoding or scaling fails.
         */
        private byte[] readAndDecode(ColorGlideModel model, InputStream stream, boolean need2Decrypt) {
            //decode and resize
            byte[] encryptedArray = com.minovex.library.base.StreamUtils.readBytes(stream);
            if (encryptedArray == null) {
                return null;
            }
            int offset = 0;
            int count = encryptedArray.length;
            if (need2Decrypt) {
                // The decrypter's return value is used as the index where image data starts in the
                // same array; e.g. a 10,000-byte array with a return of 64 decodes bytes 64 to
                // 9,999, a count of 9,936.
                offset = ColoredDecrypter.nDecryptColoredBitmap(encryptedArray, encryptedArray.length);
                count = encryptedArray.length - offset;
            }
            //decode bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(encryptedArray, offset, count);
            if (bitmap == null) {
                return null;
            }
            //resize
            if (model.size != null) {
                // Scales only when width or height differ from the target; a null size keeps the
                // decoded dimensions.
                if (model.size[0] != bitmap.getWidth() || model.size[1] != bitmap.getHeight()) {
                    bitmap = BitmapScaler.scale(bitmap, model.size[0], model.size[1], true);
                }
            }
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Re-encodes as PNG, so the cached file and delivered bytes are a plain image; PNG is
            // lossless and ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            return bos.toByteArray();
        }

        private void cacheAndDeliver(ColorGlideModel model, byte[] decodedArray, DataCallback<? super ByteBuffer> callback) {
            if (decodedArray == null) {
                callback.onLoadFailed(new RuntimeException("decode failed!"));
                return;
            }
            ByteBuffer rs = ByteBuffer.wrap(decodedArray);
            //save to disk
            if (model.file != null) {
                // Written to the artifact file before delivery so that later loads take the
                // local-file branch instead of the network.
                com.minovex.library.base.StreamUtils.writeToFile(decodedArray, 0, decodedArray.length, model.file);
            }
            //send image
            callback.onDataReady(rs);
        }

        @Override
        public void cleanup() {
            // Closes the byte stream first, then the body that owns it; both stay null for file
            // and asset loads.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (responseBody != null) {
                responseBody.close();
            }
        }

        @Override
        public void cancel() {
            // Only network loads can be cancelled; file, asset and recovery work runs to
            // completion on the calling thread.
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        @NonNull
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        @NonNull
        public DataSource getDataSource() {
            // Every branch, including disk and asset reads, reports REMOTE to Glide.
            return DataSource.REMOTE;
        }
    }

    /**
     * All four report types extend IOException and carry only a message so they can be logged
     * through AppLog; this one is also the failure handed to Glide.
     */
    public static class ThumbCrashErr extends IOException {
        ThumbCrashErr(String message) {
            super(message);
        }

    }

    public static class StorageError extends IOException {
        StorageError(String message) {
            super(message);
        }

    }

    public static class StorageChanged extends IOException {
        StorageChanged(String message) {
            super(message);
        }

    }

    public static class RecoveryErr extends IOException {
        RecoveryErr(String message) {
            super(message);
        }
    }
}
