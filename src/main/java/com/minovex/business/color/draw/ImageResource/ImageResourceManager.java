/*
 * Fans download events from ImageResourceDownloader's pool threads out to callbacks on the main
 * thread. Global callbacks live in a copy-on-write list; per-request callbacks live in a map keyed
 * by picture id that is read when each event runs and cleared by the success or failure event. A
 * pool thread calls notifyStart, then notifyProgress per step, then one of notifySuccess or
 * notifyFailed, and posting through one main-thread Handler keeps that order.
 */
package com.minovex.business.color.draw.ImageResource;

import android.os.Handler;
import android.os.Looper;

import com.minovex.business.color.draw.ImageResource.download.DownloadInfo;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells who listens how pictures' downloads go. Callbacks added with {@link #addCallback} hear
 * every download; those given to ImageResourceDownloader.download(id, callback) hear only that
 * picture's, and are dropped once it ends. Everything is called on the main thread.
 */
public class ImageResourceManager {

    private static volatile ImageResourceManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so adding or removing during a notify loop can't throw
     * ConcurrentModificationException.
     */
    private final List<DownloadCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Guarded by synchronizing on the map; the lists inside are only touched under that lock.
     */
    private final Map<String, List<DownloadCallback>> requestCallbacks = new HashMap<>();

    public static ImageResourceManager getInstance() {
        if (instance == null) {
            synchronized (ImageResourceManager.class) {
                if (instance == null) {
                    instance = new ImageResourceManager();
                }
            }
        }
        return instance;
    }

    public void addCallback(DownloadCallback callback) {
        // Null and repeated registrations are ignored, so a callback hears each event once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(DownloadCallback callback) {
        // Also taken out of every per-request list, so a removed callback hears none of its
        // pending downloads.
        callbacks.remove(callback);
        synchronized (requestCallbacks) {
            for (List<DownloadCallback> list : requestCallbacks.values()) {
                list.remove(callback);
            }
        }
    }

    /**
     * Whether the picture can be coloured without a download: its line art, its data file and
     * its source (the pdf one when {@code usePdf}) are on the device.
     */
    public static boolean isPrepared(String id, boolean usePdf) {
        // Both checks must pass; usePdf picks which source file must exist.
        return ColorRegionHelper.isLocalFileExists(id) && ArtifactFiles.getOriginFile(id, usePdf).exists();
    }

    void addRequestCallback(String id, DownloadCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (requestCallbacks) {
            List<DownloadCallback> list = requestCallbacks.get(id);
            if (list == null) {
                list = new ArrayList<>();
                requestCallbacks.put(id, list);
            }
            list.add(callback);
        }
    }

    /**
     * Returns a fresh list of the global callbacks plus this id's own; with end true the id's list
     * is taken out of the map, so per-request callbacks hear one end and are then dropped.
     */
    private List<DownloadCallback> listeners(String id, boolean end) {
        List<DownloadCallback> list = new ArrayList<>(callbacks);
        synchronized (requestCallbacks) {
            List<DownloadCallback> own = end ? requestCallbacks.remove(id) : requestCallbacks.get(id);
            if (own != null) {
                list.addAll(own);
            }
        }
        return list;
    }

    private void post(Runnable runnable) {
        // On the main thread the event runs at once; otherwise it is queued, and events queued
        // from one thread run in the order posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    void notifyStart(String id) {
        post(() -> {
            for (DownloadCallback callback : listeners(id, false)) {
                callback.onDownloadStart();
            }
        });
    }

    void notifyProgress(String id, int progress) {
        post(() -> {
            for (DownloadCallback callback : listeners(id, false)) {
                callback.onDownloadProgress(progress);
            }
        });
    }

    void notifySuccess(DownloadInfo info) {
        post(() -> {
            for (DownloadCallback callback : listeners(info.getImageId(), true)) {
                callback.onDownloadSuccess(info);
            }
        });
    }

    void notifyFailed(String id, Throwable error) {
        post(() -> {
            for (DownloadCallback callback : listeners(id, true)) {
                callback.onDownloadFailed(error);
            }
        });
    }
}
