/*
 * Keeps a persisted set of changed work ids and pushes them through one worker. Each request
 * answers for a snapshot: upload copies the dirty set and builds a body of the changed works plus
 * the ids that no longer exist locally. After a 2xx answer it clears only the ids that were not
 * marked again while the request was in flight. The dirty set, the marks-since-snapshot set and
 * the loaded flag are all guarded by the dirtyIds monitor. currentCall is volatile so that other
 * threads can cancel the running request.
 */
package com.minovex.cloud.sync;

import androidx.core.util.Consumer;

import com.debug.log.Logger;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.cloud.user.CloudUserHelper;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.Prefs;
import com.minovex.restful.net.RestfulRequestBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the logged-in user's works to the cloud. Changed pictures are marked dirty (kept in
 * Prefs, so marks survive a restart) and uploaded; sync() uploads the dirty ones, syncAll() every
 * local work.
 * Nothing is sent while no cloud user is logged in; stopSync() cancels the upload under way (login
 * does so before it merges), later syncs run. Uploads run one at a time on a single background
 * thread.
 */
public class CloudSync {
    /**
     * Prefs key under which the dirty ids are kept as a JSON array string.
     */
    private static final String KEY_DIRTY = "cloud_sync_dirty_ids";
    private static final CloudSync INSTANCE = new CloudSync();

    /**
     * One named worker thread; queued sync and syncAll tasks run strictly in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "CloudSync"));
    private final Set<String> dirtyIds = new HashSet<>();
    /**
     * Ids marked after the last snapshot; upload subtracts them so that a change made during a
     * request stays dirty.
     */
    private final Set<String> markedSinceSnapshot = new HashSet<>();
    /**
     * Set once the Prefs list has been merged in; every path calls loadDirty under the dirtyIds
     * lock before it touches the set.
     */
    private boolean loaded;
    /**
     * The request in flight, or null; it is read from other threads by stopSync and onUserChanged,
     * hence volatile.
     */
    private volatile Call currentCall;

    public static CloudSync getInstance() {
        return INSTANCE;
    }

    public void markDirty(String imgId) {
        if (imgId == null) {
            return;
        }
        synchronized (dirtyIds) {
            // Loading first matters because saveDirty writes the whole in-memory set; saving
            // before the Prefs list is merged in would drop ids stored earlier.
            loadDirty();
            // Recorded even when the id is already dirty, so that an upload already in flight will
            // not clear it.
            markedSinceSnapshot.add(imgId);
            // Prefs is rewritten only when the id is new to the set.
            if (dirtyIds.add(imgId)) {
                saveDirty();
            }
        }
        // Every mark queues an upload task; a queued task that finds the set empty returns without
        // a request.
        sync();
    }

    /**
     * An opened picture becomes (or changes) a work, so it is marked for the next upload.
     */
    public void onImageOpened(String imgId) {
        markDirty(imgId);
    }

    public void sync() {
        // Sends only dirty works; with an empty set the task returns true without a request.
        executor.execute(() -> upload(false));
    }

    /**
     * Uploads every local work; the callback gets whether the upload went through.
     */
    public void syncAll(Consumer<Boolean> callback) {
        executor.execute(() -> {
            // Runs on the worker thread, so the callback is called there too and not on the main
            // thread.
            boolean ok = upload(true);
            if (callback != null) {
                callback.accept(ok);
            }
        });
    }

    public void stopSync() {
        // Reads the volatile field once, so the null check and cancel act on the same call.
        // Cancelling makes execute throw in upload, which returns false and leaves the ids dirty;
        // queued tasks still run.
        Call call = currentCall;
        if (call != null) {
            call.cancel();
        }
    }

    public void resumeSync() {
        // stopSync pauses nothing, so resuming just queues a fresh upload of whatever is still
        // dirty.
        sync();
    }

    /**
     * The data now belongs to another account: an upload for the old one is cancelled.
     */
    public void onUserChanged() {
        // Only the running request is cancelled; the dirty set itself is kept until resetSyncState
        // clears it.
        Call call = currentCall;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Forgets the dirty marks, e.g. after a full sync or when the user changed.
     */
    public void resetSyncState() {
        // Holding the lock keeps the clear and the write of an empty list in one step with respect
        // to markDirty and upload.
        synchronized (dirtyIds) {
            loadDirty();
            dirtyIds.clear();
            saveDirty();
        }
    }

    /**
     * Runs on the sync thread. Returns true when there was nothing to send or the server took it.
     */
    private boolean upload(boolean all) {
        // With no logged-in user nothing is built or sent, and the dirty ids stay for a later run.
        if (CloudUserHelper.getUserId() == null) {
            return false;
        }
        Set<String> ids;
        // The copy is the snapshot this request answers for; clearing markedSinceSnapshot at the
        // same moment starts tracking the marks made while it runs.
        synchronized (dirtyIds) {
            loadDirty();
            ids = new HashSet<>(dirtyIds);
            markedSinceSnapshot.clear();
        }
        // syncAll still sends a request when no id is dirty, since every local work goes in.
        if (!all && ids.isEmpty()) {
            return true;
        }
        // A null list is treated as no local works.
        List<MyWorkEntity> works = LocalDataModel.INSTANCE.getAll();
        JSONObject body = new JSONObject();
        try {
            JSONArray changed = new JSONArray();
            Set<String> present = new HashSet<>();
            if (works != null) {
                for (MyWorkEntity work : works) {
                    if (work == null) {
                        continue;
                    }
                    // present collects every local id, even when only dirty works are sent, so the
                    // deletion check below sees the whole library.
                    present.add(work.getId());
                    if (all || ids.contains(work.getId())) {
                        changed.put(toJson(work));
                    }
                }
            }
            JSONArray deleted = new JSONArray();
            // A dirty id with no local work counts as deleted; for example, dirty {a, b} with only
            // a stored sends works [a] and deleted [b].
            for (String id : ids) {
                if (!present.contains(id)) {
                    deleted.put(id);
                }
            }
            body.put("works", changed);
            body.put("deleted", deleted);
        } catch (JSONException e) {
            Logger.error("CloudSync", "build upload body failed", e);
            return false;
        }
        // The call is stored before execute so that stopSync can cancel it while it blocks.
        Call call = DataRepository.getInstance().getHttpClient()
                .newCall(RestfulRequestBuilder.buildUploadRequest(DataRepository.BASE_URL, body.toString()));
        currentCall = call;
        // A non-2xx code or any exception returns false and keeps every id dirty for the next run.
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                Logger.warn("CloudSync", "upload failed httpcode=" + response.code());
                return false;
            }
        } catch (Exception e) {
            Logger.warn("CloudSync", "upload failed", e);
            return false;
        } finally {
            // Cleared on every path, so a later cancel sees only the call of a later upload, or
            // none.
            currentCall = null;
        }
        synchronized (dirtyIds) {
            // Ids marked again during the request stay dirty; for example, with snapshot {a, b}
            // and a marked again meanwhile, only b is removed.
            ids.removeAll(markedSinceSnapshot);
            dirtyIds.removeAll(ids);
            saveDirty();
        }
        // The last sync time is passed in seconds, the server's unit.
        CloudUserHelper.updateLastSyncTime(System.currentTimeMillis() / 1000);
        CloudUserHelper.broadcastDataUploaded();
        return true;
    }

    /**
     * A work in the form the sync answer gives it back (CloudWork): its info (id, colour and size
     * type as strings), the colour progress (the filled regions in fill order), its kind, name
     * and create time in server seconds.
     */
    public static JSONObject toJson(MyWorkEntity work) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("id", work.getId());
        // Colour type 2 is written as colored and any other value as normal; size type 2 is
        // written as wallpaper, anything else as normal.
        info.put("colorType", work.getType() == 2 ? "colored" : "normal");
        info.put("sizeType", work.getSizeType() == 2 ? "wallpaper" : "normal");
        JSONArray colorIndexes = new JSONArray();
        // Region ids are taken from the stored fill progress in the order loadRegions returns
        // them.
        for (FillRegion region : ColorRegionHelper.loadRegions(work.getId())) {
            colorIndexes.put(region.id);
        }
        JSONObject json = new JSONObject();
        json.put("info", info);
        json.put("colorIndexes", colorIndexes);
        json.put("type", work.getWorkType());
        json.put("name", work.getName());
        // createTime is held in milliseconds locally and sent in whole seconds; for example,
        // 1500999 ms becomes 1500.
        json.put("createTime", work.getCreateTime() / 1000);
        return json;
    }

    private void loadDirty() {
        // Loads at most once per instance; later calls return at once.
        if (loaded) {
            return;
        }
        loaded = true;
        String saved = Prefs.getString(KEY_DIRTY, "");
        // An empty or missing stored list means no dirty ids.
        if (saved == null || saved.isEmpty()) {
            return;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                dirtyIds.add(array.getString(i));
            }
        } catch (JSONException e) {
            Logger.warn("CloudSync", "bad dirty list", e);
        }
    }

    private void saveDirty() {
        // Rewrites the whole set on every change; it is called only under the dirtyIds lock.
        Prefs.putString(KEY_DIRTY, new JSONArray(dirtyIds).toString());
    }
}
