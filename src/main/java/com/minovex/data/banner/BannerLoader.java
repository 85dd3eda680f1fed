/*
 * Loads banners in two stages: a local task reads the cached data.json and passes it, possibly
 * null, to onLoaded. Three seconds later a remote task fetches the server list, copies each banner
 * image into the pics directory, rewrites the cache and passes the result to onUpdated. Both tasks
 * run on AsyncTask's thread pool and report through a Consumer that cancellation clears. Results
 * are dropped once the activity is destroyed or finishing. load calls cancelLoading first, so each
 * loader runs one chain at a time.
 */
package com.minovex.data.banner;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.debug.log.Logger;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.App;
import com.minovex.ImageLoader;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.cloud.file.FileUtils;
import com.minovex.common.share.DeviceUtils;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.banner.BannerBean;
import com.minovex.restful.bean.banner.BannerResp;
import com.minovex.restful.net.RestfulParser;
import com.minovex.restful.net.RestfulRequestBuilder;
import com.paintitfunny.colorbynumber.R;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;
import okhttp3.Request;

public class BannerLoader {

    private final Activity activity;
    /**
     * These three references track the current chain so cancelLoading can stop it. pendingRemote
     * is the exact Runnable posted to handler, kept so that same callback can be removed.
     */
    private LocalLoadTask localTask;
    private RemoteLoadTask remoteTask;
    private Runnable pendingRemote;
    private final Handler handler;

    /**
     * Deletes data.json and the whole pics directory. fetchBanners also calls it when the server
     * reports an empty banner list.
     */
    static void clearCache() {
        deleteCache();
    }

    public BannerLoader(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Does nothing once the activity is destroyed or finishing. Otherwise it cancels any earlier
     * chain and starts again from the local cache, so a second call restarts the whole sequence.
     */
    public void load(final BannerCallback callback) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        cancelLoading();
        localTask = new LocalLoadTask(loaded -> deliverLoaded(callback, loaded));
        localTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Runs on the main thread from onPostExecute. The remote fetch is scheduled only after the
     * cached result, even a null one, has been delivered to a live activity. The 3000 ms delay is
     * counted on the supplied handler.
     */
    private void deliverLoaded(final BannerCallback callback, BannerDataSource loaded) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        callback.onLoaded(loaded);

        pendingRemote = () -> startRemoteLoad(callback);
        handler.postDelayed(pendingRemote, 3000);
    }

    /**
     * Started by the delayed Runnable. The task is stored so cancelLoading can interrupt its
     * blocking downloads.
     */
    private void startRemoteLoad(final BannerCallback callback) {
        remoteTask = new RemoteLoadTask(loaded -> deliverRemote(callback, loaded));
        remoteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * RemoteLoadTask.deliver already skips null, and the check here keeps the promise of
     * onUpdated's NonNull parameter.
     */
    private void deliverRemote(final BannerCallback callback, BannerDataSource loaded) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (loaded != null) {
            callback.onUpdated(loaded);
        }
    }

    /**
     * The pending Runnable is removed first, so no remote task starts after the others are
     * cancelled. cancel(true) interrupts the worker thread, which makes a waiting future.get in
     * fetchBanners throw InterruptedException.
     */
    public void cancelLoading() {
        if (pendingRemote != null) {
            handler.removeCallbacks(pendingRemote);
            pendingRemote = null;
        }
        if (localTask != null) {
            localTask.cancel(true);
            localTask = null;
        }
        if (remoteTask != null) {
            remoteTask.cancel(true);
            remoteTask = null;
        }
    }

    /**
     * onLoaded gets the cached data or null when no usable cache exists. onUpdated follows only
     * when the server fetch produced a data source.
     */
    public interface BannerCallback {

        // dataSource may be null
        void onLoaded(@Nullable BannerDataSource dataSource);

        void onUpdated(@NonNull BannerDataSource dataSource);
    }

    /**
     * Background fetch of the server banner list. future holds the image download in progress so
     * onCancelled can abort it.
     */
    private static class RemoteLoadTask extends AsyncTask<Void, Void, BannerDataSource> {

        private Consumer<BannerDataSource> callback;
        private Future future;

        RemoteLoadTask(Consumer<BannerDataSource> callback) {
            this.callback = callback;
        }

        /**
         * A null result means the fetch failed or was abandoned. Nothing is delivered, so the data
         * already shown from onLoaded stays in place.
         */
        protected void deliver(BannerDataSource result) {
            if (result != null && callback != null) {
                callback.accept(result);
            }
        }

        /**
         * Runs on the main thread after cancel. Cancelling the future aborts the current image
         * download, and clearing callback prevents any later delivery.
         */
        @Override
        protected void onCancelled() {
            if (future != null) {
                future.cancel(true);
            }
            callback = null;
        }

        /**
         * Returns null on a network error, an undecodable or failed response, or a download, copy
         * or image-detail failure. In those cases data.json is not rewritten, though images
         * already copied in this run stay in pics until a later successful run prunes them.
         */
        protected BannerDataSource fetchBanners(Void... voids) {
            Logger.debug("ColorBannerLoader", "RemoteLoadTask start");
            // The current language flag is saved with the data so LocalLoadTask can reject a cache
            // written under another language.
            final String languageFlag = App.getInstance().getResources().getString(R.string.pbn_language_flag);
            final Request request
                = RestfulRequestBuilder.buildBannerRequest(DataRepository.BASE_URL);
            final Call call
                = DataRepository.getInstance().getHttpClient().newCall(request);
            final BannerResp bannerResp;
            try {
                bannerResp = RestfulParser.parse(FirebasePerfOkHttpClient.execute(call), BannerResp.class);
            } catch (IOException e) {
                Logger.warn("ColorBannerLoader", "request IOException", e);
                e.printStackTrace();
                return null;
            }

            if (bannerResp == null) {
                Logger.error("ColorBannerLoader", "BannerResp can not be decoded");
                return null;
            }

            if (!bannerResp.isSuccess()) {
                Logger.error("ColorBannerLoader", "BannerResp failed " + GsonUtil.toJson(bannerResp));
                return null;
            }

            // An empty list still rewrites data.json, with null banners and the current language,
            // after the old cache and images are removed.
            if (bannerResp.isEmpty()) {
                clearCache();
                Logger.warn("ColorBannerLoader", "BannerResp Empty");
                return saveBanners(languageFlag, null);
            }

            final BannerBean[] arr = bannerResp.getData().getBanners();
            assert arr != null;
            final int n = arr.length;
            final List<Banner> banners = new LinkedList<>();
            // Problems are handled per kind. An unresolvable link, a filtered daily link or an
            // empty image URL skips only that banner. A download, copy or image-detail failure
            // aborts the whole fetch with null.
            for (int i = 0; i < n; i++) {
                final BannerBean item = arr[i];
                BannerLink link;
                try {
                    link = BannerLinkResolver.resolve(item.getLink());
                } catch (BannerLinkResolver.BannerLinkResolveException e) {
                    e.printStackTrace();
                    Logger.warn("ColorBannerLoader", "resolve link err : " + e.getLink());
                    continue; // continue on link resolve error
                }

                // filter unsupported daily type link queries
                if (BannerLinkFilter.isUnsupportedDailyLink(link)) {
                    continue;
                }

                final String url;
                // Tablets take the tablet image URL and other devices the normal one. The other
                // URL is never tried as a fallback.
                if (DeviceUtils.isTablet(App.getInstance())) {
                    url = item.getTabletImageUrl();
                } else {
                    url = item.getImageUrl();
                }
                if (TextUtils.isEmpty(url)) {
                    Logger.warn("ColorBannerLoader", "null url for banner id " + item.getId());
                    continue; // continue on url empty
                }
                Logger.debug("ColorBannerLoader", "download start " + url);
                // Downloads to a file through the image loader's disk cache, where the DATA
                // strategy keeps the source bytes, and skips the memory cache. The blocking get
                // below waits at most 120 seconds.
                future = ImageLoader.withCustom(App.getInstance())
                    .asFile().diskCacheStrategy(DiskCacheStrategy.DATA).load(url).skipMemoryCache(true).submit();
                File file;
                try {
                    file = (File) future.get(120, TimeUnit.SECONDS);
                    Logger.debug("ColorBannerLoader", "download success " + url);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Logger.warn("ColorBannerLoader", "download file interrupted", url);
                    return null;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    Logger.warn("ColorBannerLoader", "download file exception", e, url);
                    return null;
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    Logger.warn("ColorBannerLoader", "download file timeout", url);
                    return null;
                }

                // The downloaded file is copied into pics under a random name: a UUID with its
                // dashes removed, which is 32 hex characters. That path is what the banner stores
                // as picPath.
                final String imgName = UUID.randomUUID().toString().replace("-", "");
                final File cachedFile = new File(getPicsDir(), imgName);
                if (!com.minovex.library.base.FileUtils.copyFile(file, cachedFile)) {
                    Logger.warn("ColorBannerLoader", "cp file err", "src=" + file, "dst=" + cachedFile);
                    return null;
                }

                // fetch image data for detail page

                final String imgDetailJson;

                // Image-detail banners also store the serialized detail response. A null image id
                // or a failed detail request ends the whole fetch, not just this banner.
                if (link.type.equals(BannerLink.Type.ImageDetail)) {
                    final String imgId = link.value;
                    Logger.debug("ColorBannerLoader", "load imgDetail id=" + imgId);
                    if (imgId == null) {
                        Logger.warn("ColorBannerLoader", "null img id");
                        return null;
                    }

                    final Pair<?, ?> detailPair
                        = DataRepository.getInstance().requestImgDetail(imgId, null);
                    // A null second element marks a failed request, and the first element is
                    // logged.
                    if (detailPair.second == null) {
                        Logger.warn("ColorBannerLoader", "request img detail failed " + detailPair.first);
                        return null;
                    }
                    imgDetailJson = GsonUtil.toJson(detailPair.second);
                } else {
                    imgDetailJson = null;
                }

                final Banner banner = new Banner();
                banner.setId(item.getId());
                banner.setLink(link);
                banner.setTitle(item.getTitle());
                banner.setPicPath(cachedFile.toString());
                banner.setUrl(url);
                banner.setImgDetailJson(imgDetailJson);

                banners.add(banner);
            }
            // Deletes every file in pics that no banner kept in this run points to, including
            // images of banners skipped above.
            removeUnusedPics(banners);

            // saveBanners rewrites data.json and returns the same object that is later passed to
            // onUpdated.
            return saveBanners(languageFlag, banners.toArray(new Banner[banners.size()]));
        }

        @Override
        protected BannerDataSource doInBackground(Void... voids) {
            return fetchBanners(voids);
        }

        @Override
        protected void onPostExecute(BannerDataSource bannerDataSource) {
            deliver(bannerDataSource);
        }
    }

    /**
     * Serializes the data set to data.json, deleting any existing file first. banners may be null
     * for an empty server response. The write result is not checked, and the data set is returned
     * either way.
     */
    private static BannerDataSource saveBanners(String languageFlag, Banner[] banners) {
        final BannerDataSource dataSet = new BannerDataSource();
        dataSet.setBanners(banners);
        dataSet.setLanguage(languageFlag);
        final String dataJson = GsonUtil.toJson(dataSet);
        final File cache = getCacheFile();
        if (cache.exists()) {
            // noinspection ResultOfMethodCallIgnored
            cache.delete();
        }
        FileUtils.writeText(cache, dataJson);
        return dataSet;
    }

    private static File getCacheFile() {
        final File dir = ArtifactFiles.getBannerDir();
        return new File(dir, "data.json");
    }

    /**
     * Creates pics on demand so callers can write into it at once. A failed mkdirs is ignored.
     */
    private static File getPicsDir() {
        final File parent = ArtifactFiles.getBannerDir();
        final File picsDir = new File(parent, "pics");
        if (!picsDir.exists()) {
            // noinspection ResultOfMethodCallIgnored
            picsDir.mkdirs();
        }
        return picsDir;
    }

    /**
     * getPicsDir recreates the directory just before deleteFile removes it together with every
     * cached image.
     */
    private static void deleteCache() {
        // delete json cache file
        getCacheFile().delete();
        // delete image cache files
        com.minovex.library.base.FileUtils.deleteFile(getPicsDir());
    }

    /**
     * Paths are compared as strings. picPath comes from toString of the copied file, while each
     * listed file is matched by its absolute path. A null listing, such as an unreadable
     * directory, deletes nothing.
     */
    private static void removeUnusedPics(List<Banner> banners) {
        final Set<String> names = new HashSet<>();
        for (Banner banner : banners) {
            names.add(banner.getPicPath());
        }
        final File dir = getPicsDir();
        final File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File file : list) {
            if (!names.contains(file.getAbsolutePath())) {
                // noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    /**
     * Reads data.json off the main thread. Unlike the remote task, it also delivers null, so
     * onLoaded fires even when there is no cache.
     */
    private static class LocalLoadTask extends AsyncTask<Void, Void, BannerDataSource> {

        private Consumer<BannerDataSource> callback;

        LocalLoadTask(Consumer<BannerDataSource> callback) {
            this.callback = callback;
        }

        protected void deliver(BannerDataSource result) {
            if (callback != null) {
                callback.accept(result);
            }
        }

        @Override
        protected void onCancelled() {
            // Drops the consumer so a cancelled task never calls back into the loader.
            callback = null;
        }

        /**
         * Returns null when the file is missing, when it fails to parse, or when it was written
         * under a different language flag. Any exception along that path, such as a null stored
         * language, is caught and treated as having no cache.
         */
        protected BannerDataSource loadFromCache(Void... voids) {
            Logger.debug("ColorBannerLoader", "LocalLoadTask start");

            final File cache = getCacheFile();
            if (!cache.exists()) {
                Logger.debug("ColorBannerLoader", "cache not exists");
                return null;
            }

            final String json = FileUtils.readText(cache);
            try {
                final BannerDataSource dataSource = GsonUtil.fromJson(json, BannerDataSource.class);
                final String languageFlag = App.getInstance().getString(R.string.pbn_language_flag);
                // language flag not match, ignore local cache
                if (!dataSource.getLanguage().equals(languageFlag)) {
                    Logger.debug("ColorBannerLoader", "local data language not match "
                        + dataSource.getLanguage() + "--" + languageFlag);
                    return null;
                }

                Logger.debug("ColorBannerLoader", "local data loaded", json);

                // Cached banners go through the same daily-link filter as fresh ones. Banners with
                // no link are kept.
                if (BannerLinkFilter.enabled) {
                    // remove unsupported
                    final Banner[] bannerArr = dataSource.getBanners();
                    final List<Banner> list = new LinkedList<>();
                    for (Banner bn : bannerArr) {
                        if (bn.getLink() == null || !BannerLinkFilter.isUnsupportedDailyLink(bn.getLink())) {
                            list.add(bn);
                        }
                    }
                    final Banner[] result = new Banner[list.size()];
                    list.toArray(result);
                    dataSource.setBanners(result);
                }
                return dataSource;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.warn("ColorBannerLoader", "load failed");
                // ignore, just return null, fetch data after
                return null;
            }
        }

        @Override
        protected BannerDataSource doInBackground(Void... voids) {
            return loadFromCache(voids);
        }

        @Override
        protected void onPostExecute(BannerDataSource bannerDataSource) {
            deliver(bannerDataSource);
        }
    }
}
