/*
 * Warms the image cache and starts downloads on one daemon worker, so the caller's thread does no
 * network, database or file work. The list path picks at most six usable entries on the caller's
 * thread. On the worker, it skips pictures already prepared and stores the line art and region map
 * bytes under their sized URLs. The single-id path checks whether the stored colour data predates
 * a server update, evicts that picture's sized URLs if so, then asks the downloader. Both paths
 * share the one executor, so their tasks run one after another in submission order.
 */
package com.minovex.business.color.draw.ImageResource.cache;

import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.business.color.draw.ImageResource.ImageResourceDownloader;
import com.minovex.business.color.draw.ImageResource.ImageResourceManager;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.UpdateImgEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.net.retrofit.entity.WillCacheImgEntitiesResponseData;
import com.minovex.restful.bean.RestfulResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches pictures' files ahead of need. When a list of pictures arrives, the files of its first
 * {@link #MAX_PRELOAD} pictures (line art and region map) go to the ImageCache, so opening one
 * later needs no network. Just before a picture's colouring page opens, {@link #preload(String)}
 * downloads the picture (ImageResourceDownloader) when it is not on the device yet or the server
 * replaced its files since it was downloaded (update_imgs, see ResourceUpdater; the cached old
 * files are dropped first). Runs on one
 * background thread.
 */
public class ImageCachePreloader {

    /**
     * Counts only kept entries: for a list [null, a, b, c, d, e, f, g] the entries a to f are kept
     * and g is dropped.
     */
    static final int MAX_PRELOAD = 6;
    private static final String TAG = "ImageCachePreloader";

    private static volatile ImageCachePreloader instance;
    /**
     * A single thread means queued tasks never overlap; as a daemon it never keeps the process's
     * JVM alive on its own.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ImageCachePreloader");
        t.setDaemon(true);
        return t;
    });

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static ImageCachePreloader getInstance() {
        if (instance == null) {
            synchronized (ImageCachePreloader.class) {
                if (instance == null) {
                    instance = new ImageCachePreloader();
                }
            }
        }
        return instance;
    }

    /** Makes sure the picture's files are (or are being) downloaded before its page opens. */
    public void preload(String imgId) {
        if (TextUtils.isEmpty(imgId)) {
            return;
        }
        // isOutdated reads a file and the database, so the whole check runs on the worker rather
        // than the caller.
        executor.execute(() -> {
            boolean outdated = isOutdated(imgId);
            if (outdated) {
                // The stale bytes leave the cache first, so the download cannot be served the old
                // files from it.
                forget(ColorRegionHelper.getImgEntity(imgId));
            }
            // An outdated picture is downloaded even when it counts as prepared.
            if (!ImageResourceManager.isPrepared(imgId, false) || outdated) {
                ImageResourceDownloader.getInstance().download(imgId);
            }
        });
    }

    /** Drops the picture's cached files, so an updated picture is fetched anew from the server. */
    private static void forget(ImgEntity entity) {
        if (entity == null) {
            return;
        }
        // Same size arguments as the list preload, so the sized URLs built here match the cache
        // keys stored there.
        int[] size = ColorRegionHelper.getSize(entity.getType(), entity.getSizeType(), true);
        ImageCache cache = ImageCache.getInstance();
        cache.remove(ImageResourceDownloader.sizedUrl(entity.getPng(), size));
        cache.remove(ImageResourceDownloader.sizedUrl(entity.getRegion(), size));
        // The pdf key is removed only when the picture has a pdf.
        if (!TextUtils.isEmpty(entity.getPdf())) {
            cache.remove(ImageResourceDownloader.sizedUrl(entity.getPdf(), size));
        }
    }

    /** True when the server replaced the picture's files after they were downloaded. */
    static boolean isOutdated(String imgId) {
        File dataFile = ArtifactFiles.colorDataFile(imgId);
        // No colour data on the device means the picture was never downloaded, so it cannot be
        // outdated.
        if (!dataFile.exists()) {
            return false;
        }
        try {
            List<UpdateImgEntity> updates = DataRepository.getInstance().getDatabase().updateImgDao().getById(imgId);
            if (updates == null) {
                return false;
            }
            // Any single update row newer than the data file is enough.
            for (UpdateImgEntity update : updates) {
                // uTime is in seconds, like the server's timestamps
                if (update.getUTime() * 1000L > dataFile.lastModified()) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG, "update check failed: " + e);
        }
        return false;
    }

    public static void preload(RestfulResponse response) {
        if (response == null || !response.isValid()) {
            return;
        }
        // A null or invalid response is ignored; a valid one goes through the list preload.
        preload(response.getData().getImgs());
    }

    public static void preload(WillCacheImgEntitiesResponseData data) {
        if (data == null) {
            return;
        }
        preload(data.getImgEntitiesToCache());
    }

    /** Puts the files of the first pictures of the list that are not on the device into the cache. */
    public static void preload(List<ImgEntity> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // The picks are copied on the caller's thread, so the worker never iterates the caller's
        // list after this returns.
        List<ImgEntity> list = new ArrayList<>();
        for (ImgEntity entity : entities) {
            if (list.size() >= MAX_PRELOAD) {
                break;
            }
            if (entity != null && !TextUtils.isEmpty(entity.getId())) {
                list.add(entity);
            }
        }
        executor.execute(() -> {
            for (ImgEntity entity : list) {
                // Prepared pictures need no warm cache and are skipped.
                if (ImageResourceManager.isPrepared(entity.getId(), false)) {
                    continue;
                }
                int[] size = ColorRegionHelper.getSize(entity.getType(), entity.getSizeType(), true);
                cache(ImageResourceDownloader.sizedUrl(entity.getPng(), size));
                cache(ImageResourceDownloader.sizedUrl(entity.getRegion(), size));
            }
        });
    }

    private static void cache(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageCache cache = ImageCache.getInstance();
        // URLs already cached are not fetched again.
        if (cache.contains(url)) {
            return;
        }
        try {
            cache.put(url, ImageResourceDownloader.fetchFromServer(url));
        } catch (IOException e) {
            Logger.warn(TAG, "preload of " + url + " failed: " + e);
        }
    }
}
