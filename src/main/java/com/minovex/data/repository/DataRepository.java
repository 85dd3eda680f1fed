/*
 * Sits between the app and its stores: a lazily opened Room database, one shared OkHttp client and
 * a folder of answer files named by pl_cache rows, all reached through the getInstance singleton.
 * Database reads and server calls run on the calling thread unless wrapped in an Observable or
 * Completable, so the caller picks the thread; only sync and refresh move work to the io scheduler
 * themselves. Progress writes all pass through one daemon thread, which keeps them in order and
 * lets flush wait for them. A bonus answer is looked up in pl_cache first; on a miss it is
 * fetched, its file is written, and only then is its row inserted.
 */
package com.minovex.data.repository;

import android.content.Context;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minovex.adsdk.adsdk_lib.impl.util.ConfigHasher;
import com.minovex.analyze.ListRequestAnalyze;
import com.minovex.business.library.bonus.LibraryItem;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.entities.ArtifactEntity;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.PlCacheEntity;
import com.minovex.data.db.entities.ProgressEntity;
import com.minovex.data.db.entities.UnlockRecordEntity;
import com.minovex.library.base.AppContextHolder;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.ApiBeanResponse;
import com.minovex.restful.bean.DailyResponse;
import com.minovex.restful.net.RestfulParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's data entry: the database, the HTTP client and the server's base URL, and the loads
 * and saves built on them (categories, today's picture, picture details, cached lists, list
 * progress, the user's work state on picture lists).
 */
public class DataRepository {

    /**
     * The game server, without a trailing slash. A setting: the system property
     * "paint.server.url", else the server on this machine at the port of property
     * "stub.server.port" (default 18231).
     */
    public static final String BASE_URL = System.getProperty("paint.server.url",
            "http://127.0.0.1:" + Integer.getInteger("stub.server.port", 18231));

    private static final String TAG = "DataRepository";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the size limit handed to the OkHttp disk cache.
     */
    private static final long HTTP_CACHE_SIZE = 10L * 1024 * 1024;
    /** pl_cache's relate_business_type of a bonus answer, kept that long. */
    private static final int CACHE_TYPE_BONUS = 1;
    /**
     * One day, 86,400,000 ms, added to the fetch time to give a bonus row's expiry.
     */
    private static final long BONUS_CACHE_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * Volatile so that a thread passing the unlocked first check in getInstance sees a fully
     * constructed repository.
     */
    private static volatile DataRepository instance;

    private final Context context;
    /**
     * Volatile for the same double-checked opening in getDatabase.
     */
    private volatile ColorDatabase database;
    /**
     * Volatile for the same double-checked building in getHttpClient.
     */
    private volatile OkHttpClient httpClient;
    /** Progress writes run one after another here, so flush can wait for them. */
    private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "DataRepository-write");
        // A daemon thread, so queued writes never keep the process from exiting.
        t.setDaemon(true);
        return t;
    });
    /**
     * Work subscribed on this scheduler is handed to writeExecutor, so it queues behind the same
     * single thread that flush waits on.
     */
    private final Scheduler writeScheduler = Schedulers.from(writeExecutor);

    /**
     * Package-private; app code goes through getInstance, which passes the context held by
     * AppContextHolder.
     */
    DataRepository(Context context) {
        this.context = context;
    }

    public static DataRepository getInstance() {
        if (instance == null) {
            synchronized (DataRepository.class) {
                // Checked again under the lock, because another thread may have built the instance
                // while this one waited.
                if (instance == null) {
                    instance = new DataRepository(AppContextHolder.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * The database, opened on first use. On a fresh install the unlock records kept before the
     * database existed are copied into it (UnlockRecordMigration).
     */
    public ColorDatabase getDatabase() {
        if (database == null) {
            synchronized (this) {
                if (database == null) {
                    // Room runs onCreate only when the database file is first created, not on
                    // later opens, so the unlock-record copy runs once per install.
                    database = ColorDatabase.create(context, new RoomDatabase.Callback() {
                        @Override
                        public void onCreate(@NonNull SupportSQLiteDatabase db) {
                            UnlockRecordMigration.migrate(db);
                        }
                    });
                }
            }
        }
        return database;
    }

    /**
     * One client for the whole app, with a 10 MB answer cache (in the app's cache folder) so
     * requests that allow it can be answered offline.
     */
    public OkHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (this) {
                if (httpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS);
                    // Without a context no disk cache is set up; requests still work, but none can
                    // be answered from the cache.
                    if (context != null) {
                        builder.cache(new Cache(new File(context.getCacheDir(), "http"), HTTP_CACHE_SIZE));
                    }
                    httpClient = builder.build();
                }
            }
        }
        return httpClient;
    }

    /**
     * Opens (and if needed migrates) the database on the calling thread.
     */
    public void ensureInitialized() {
        // Room opens lazily, so asking for the writable database forces creation, migrations and
        // the onCreate callback to run now instead of at the first query.
        getDatabase().getOpenHelper().getWritableDatabase();
    }

    /**
     * At app start: opens the database and refreshes the stored categories from the server, in
     * the background.
     */
    public void sync() {
        Schedulers.io().scheduleDirect(() -> {
            ensureInitialized();
            // The session is null here, so a failure is only logged, and the result is dropped.
            fetchCategories(null);
        });
    }

    /**
     * Refreshes the stored categories from the server in the background.
     */
    public void refresh() {
        Schedulers.io().scheduleDirect(() -> fetchCategories(null));
    }

    /**
     * Waits until every progress write queued so far is in the database.
     */
    public void flush() {
        try {
            // The executor has one thread and runs tasks in the order they were submitted, so once
            // this empty task finishes, every write queued before it has finished too; writes
            // subscribed after this call are not waited for.
            writeExecutor.submit(() -> {
            }).get();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the method returns without waiting for the queue.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Reached only if the empty task itself fails, so nothing is thrown to the caller.
            Logger.warn(TAG, "flush " + e.getCause());
        }
    }

    /**
     * Stores where the user is in a list (one record per list, see ProgressEntity.getKey). The
     * write runs when the result is subscribed to, on the repository's write thread.
     */
    public Completable saveProgress(ProgressEntity entity) {
        // fromAction defers the insert: nothing is written unless the Completable is subscribed,
        // and an error is logged and then still passed on to the subscriber.
        return Completable.fromAction(() -> getDatabase().progressDao().insert(entity))
                .subscribeOn(writeScheduler)
                .doOnError(e -> Logger.warn(TAG, "save progress failed " + e));
    }

    /**
     * The stored list progress, newest first.
     */
    public List<ProgressEntity> getProgressList() {
        return getDatabase().progressDao().getAll();
    }

    /**
     * Copies the user's work (artifact URL and state, quotes, progress) onto each picture; a
     * picture without a work gets no artifact and state 0.
     */
    public void loadWorkState(List<? extends ImgEntity> imgs) {
        if (imgs == null || imgs.isEmpty()) {
            return;
        }
        // The ids are gathered so that all works are fetched in a single query.
        String[] ids = new String[imgs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = imgs.get(i).getId();
        }
        ArrayMap<String, ArtifactEntity> works = new ArrayMap<>();
        // Keyed by picture id; if two summaries share an id, the later one wins.
        for (ArtifactEntity work : getDatabase().myWorkSummaryDao().getSummariesByIds(ids)) {
            works.put(work.getId(), work);
        }
        for (ImgEntity img : imgs) {
            ArtifactEntity work = works.get(img.getId());
            if (work != null) {
                img.setArtifactUrl(work.getUrl());
                img.setArtifactState(work.getState());
                img.setQuotes(work.getQuotes());
                img.setProgress(work.getProgress());
            } else {
                // Only the URL and state are cleared here; quotes and progress keep whatever the
                // picture already held.
                img.setArtifactUrl(null);
                img.setArtifactState(0);
            }
        }
    }

    /**
     * Wraps each picture with its unlock record, if the user has unlocked it. null gives null.
     */
    public List<ImgEntityAccessProxy> toImgProxies(List<? extends ImgEntity> imgs) {
        if (imgs == null) {
            return null;
        }
        String[] ids = new String[imgs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = imgs.get(i).getId();
        }
        ArrayMap<String, UnlockRecordEntity> records = new ArrayMap<>();
        // An empty list skips the query, and the method then returns an empty proxy list.
        if (ids.length > 0) {
            for (UnlockRecordEntity record : getDatabase().unlockRecordDao().getByIds(ids)) {
                records.put(record.getImgId(), record);
            }
        }
        List<ImgEntityAccessProxy> proxies = new ArrayList<>(imgs.size());
        for (ImgEntity img : imgs) {
            // A picture without an unlock record gets a proxy built with a null record.
            proxies.add(new ImgEntityAccessProxy(img, records.get(img.getId())));
        }
        return proxies;
    }

    /**
     * The pictures of a split tab; they are unlocked the same way as any list.
     */
    public List<ImgEntityAccessProxy> toSplitImgs(List<ImgEntity> imgs) {
        return toImgProxies(imgs);
    }

    /**
     * The pictures of a list while paying is on; locked pictures stay locked until an unlock
     * record exists, as in any list.
     */
    public List<ImgEntityAccessProxy> toPayImgs(List<ImgEntity> imgs) {
        return toImgProxies(imgs);
    }

    /**
     * One page of the bonus list: at most count pictures from row start, highest sort first,
     * leaving out the ids in excludeIds (null entries are skipped), each with the user's work
     * state. Runs on the calling thread.
     */
    public List<LibraryItem> loadLibraryItems(int start, int count, String[] excludeIds) {
        // For example, excludeIds {"a", null, "b"} gives exclude ["a", "b"], and null excludeIds
        // gives an empty list.
        List<String> exclude = new ArrayList<>();
        if (excludeIds != null) {
            for (String id : excludeIds) {
                // a NULL in "not in (...)" would make every row's test unknown, leaving none
                if (id != null) {
                    exclude.add(id);
                }
            }
        }
        List<ImgEntity> imgs = getDatabase().imgDao()
                .queryBonusImgs(exclude.toArray(new String[0]), count, start);
        // Work state is filled in before wrapping, so the library items carry each picture's
        // artifact state.
        loadWorkState(imgs);
        return LibraryItem.fromImages(imgs);
    }

    /**
     * The stored categories, or the error that stopped the read.
     */
    public CategoryResult fetchCategoryData() {
        CategoryResult result = new CategoryResult();
        try {
            // A RuntimeException, for example from Room, is kept rather than thrown; categories
            // then stays null.
            result.categories = getDatabase().categoryDao().queryAll();
        } catch (RuntimeException e) {
            result.error = e;
        }
        return result;
    }

    /**
     * Asks the server for the category list; a non-empty list replaces the stored one. On
     * failure the result holds the error (also handed to the session) and no categories.
     */
    public CategoryResult fetchCategories(@Nullable ListRequestAnalyze.Session session) {
        CategoryResult result = new CategoryResult();
        try {
            Request request = new Request.Builder().url(url("restful/v1/category/list")).build();
            CategoryListResponse response = RestfulParser.parse(
                    getHttpClient().newCall(request).execute(), CategoryListResponse.class);
            // A missing answer, data or list is treated as a failure and takes the same catch path
            // as a network error.
            if (response == null || response.data == null || response.data.categories == null) {
                throw new IOException("category list not loaded");
            }
            result.categories = response.data.categories;
            // An empty list from the server is returned, but the stored categories are left as
            // they were.
            if (!result.categories.isEmpty()) {
                getDatabase().categoryDao().replaceAll(result.categories);
            }
        } catch (IOException | RuntimeException e) {
            Logger.warn(TAG, "fetch categories failed " + e);
            result.error = e;
            if (session != null) {
                session.setError(e);
            }
        }
        return result;
    }

    /**
     * Today's picture from the server; the stream fails when it cannot be loaded.
     */
    public Observable<DailyResponse> loadDaily() {
        // fromCallable sends the request again on each subscription, on whatever scheduler
        // subscribes; the IOException thrown below reaches onError.
        return Observable.fromCallable(() -> {
            Request request = new Request.Builder().url(url("restful/v1/daily")).build();
            DailyResponse response = RestfulParser.parse(getHttpClient().newCall(request).execute(),
                    DailyResponse.class);
            if (response == null) {
                throw new IOException("daily not loaded");
            }
            return response;
        });
    }

    /**
     * Asks the server for one picture. first is null on success, else the reason of the
     * failure; second is the picture, null on failure. Runs on the calling thread.
     */
    public Pair<String, ImgEntity> requestImgDetail(String imgId, @Nullable okhttp3.CacheControl cacheControl) {
        try {
            // addPathSegment encodes the id as one segment, so a slash or space in it cannot
            // change the path; for example "abc" gives BASE_URL + "/restful/v1/img/abc".
            Request.Builder builder = new Request.Builder().url(HttpUrl.get(BASE_URL).newBuilder()
                    .addPathSegments("restful/v1/img").addPathSegment(imgId).build());
            // With null the client's default caching applies; a cache directive such as
            // CacheControl.FORCE_CACHE lets the 10 MB cache answer while offline.
            if (cacheControl != null) {
                builder.cacheControl(cacheControl);
            }
            JsonObject json = RestfulParser.parse(getHttpClient().newCall(builder.build()).execute(),
                    JsonObject.class);
            if (json == null) {
                return Pair.create("no answer", null);
            }
            JsonElement data = json.get("data");
            // The expected shape is {"data":{"image":{...}}}; anything else is a failure with a
            // reason.
            if (data == null || !data.isJsonObject() || !data.getAsJsonObject().has("image")) {
                return Pair.create("no picture " + imgId, null);
            }
            ImgEntity img = GsonUtil.getGson().fromJson(data.getAsJsonObject().get("image"), ImgEntity.class);
            return Pair.create(null, img);
        } catch (IOException | RuntimeException e) {
            // String.valueOf turns a null message into "null", so first is never null on failure,
            // which keeps first == null meaning success.
            return Pair.create(String.valueOf(e.getMessage()), null);
        }
    }

    /**
     * Whether a picture can be opened: it is stored on this device or the server knows it.
     */
    public Observable<Boolean> checkImageExists(String imgId) {
        return Observable.fromCallable(() -> {
            if (imgId == null) {
                return false;
            }
            // The local row is checked first, so a stored picture never costs a request.
            if (getDatabase().imgDao().countById(imgId) > 0) {
                return true;
            }
            // Any failure of the request, including a thrown exception, gives false rather than an
            // error.
            return requestImgDetail(imgId, null).second != null;
        });
    }

    /**
     * A bonus's list answer: the one kept in pl_cache under key (the bonus id), else the server's
     * (GET restful/v1/bonus/{key}), which is then kept there for a day; null when neither has it.
     */
    public ApiBeanResponse loadCachedResponse(String key, long now) {
        ApiBeanResponse cached = readCachedResponse(key, now);
        // A cached answer wins over the server until its row expires.
        return cached != null ? cached : fetchBonusResponse(key, now);
    }

    /**
     * A list answer kept in pl_cache under key, read from its file; null when there is none, it
     * expired before now, or its file is gone or unreadable.
     */
    private ApiBeanResponse readCachedResponse(String key, long now) {
        // Only the first row for the key is used.
        List<PlCacheEntity> entries = getDatabase().plCacheDao().getByUrl(key);
        if (entries.isEmpty()) {
            return null;
        }
        PlCacheEntity entry = entries.get(0);
        // An expired row is left in place, and the caller falls through to the server.
        if (entry.getExpireTime() < now) {
            return null;
        }
        File file = new File(getCacheDir(), entry.getCacheFileName());
        if (!file.isFile()) {
            // A row whose file is gone is deleted, so the missing file is not looked for again.
            getDatabase().plCacheDao().deleteByUrl(key);
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file, and the caller treats that as a miss.
            return GsonUtil.getGson().fromJson(reader, ApiBeanResponse.class);
        } catch (IOException | RuntimeException e) {
            Logger.warn(TAG, "cached answer unreadable " + key);
            return null;
        }
    }

    private ApiBeanResponse fetchBonusResponse(String key, long now) {
        try {
            Request request = new Request.Builder().url(HttpUrl.get(BASE_URL).newBuilder()
                    .addPathSegments("restful/v1/bonus").addPathSegment(key).build()).build();
            JsonObject json = RestfulParser.parse(getHttpClient().newCall(request).execute(), JsonObject.class);
            // The answer is parsed from the same JsonObject that is stored, so the file and the
            // returned answer match.
            ApiBeanResponse response = json == null ? null : GsonUtil.getGson().fromJson(json, ApiBeanResponse.class);
            // An invalid answer is neither stored nor returned.
            if (response == null || !response.isValid()) {
                return null;
            }
            String text = json.toString();
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            // The file name is derived from the key's hash, so the same key always maps to the
            // same file and a refetch overwrites it.
            String fileName = ConfigHasher.hash(key) + ".json";
            // The file is written and closed before the row is inserted; if the write throws, the
            // catch returns null and no row is added.
            try (OutputStream out = new FileOutputStream(new File(getCacheDir(), fileName))) {
                out.write(body);
            }
            PlCacheEntity entry = new PlCacheEntity();
            entry.setUrl(key);
            entry.setRelateBusinessType(CACHE_TYPE_BONUS);
            entry.setRelateBusinessId(key);
            entry.setCacheFileName(fileName);
            entry.setCacheFileMd5(ConfigHasher.hash(text));
            // This is the byte length of the UTF-8 text, not its character count.
            entry.setCacheFileLength(body.length);
            entry.setUpdateTime(now);
            // For example, now = 1,000 gives an expiry of 86,401,000.
            entry.setExpireTime(now + BONUS_CACHE_MILLIS);
            getDatabase().plCacheDao().insert(entry);
            return response;
        } catch (IOException | RuntimeException e) {
            Logger.warn(TAG, "bonus not loaded " + key + " " + e);
            return null;
        }
    }

    /**
     * The folder of the files that pl_cache rows name.
     */
    public File getCacheDir() {
        // The folder lives under getFilesDir rather than getCacheDir, so Android's cache trimming
        // does not remove files that rows still name.
        File dir = new File(context.getFilesDir(), "pl_cache");
        if (!dir.isDirectory()) {
            // The mkdirs result is not checked; if it fails, later file access fails and is caught
            // by the callers, which then return null.
            dir.mkdirs();
        }
        return dir;
    }

    private static HttpUrl url(String path) {
        // addPathSegments splits on '/', so "restful/v1/daily" adds three segments; HttpUrl.get
        // throws IllegalArgumentException if BASE_URL is not a valid http URL.
        return HttpUrl.get(BASE_URL).newBuilder().addPathSegments(path).build();
    }

    /**
     * Categories read from the database or the server, or the error of the read.
     */
    public static class CategoryResult {
        /**
         * Null when the read or request failed before a list was obtained.
         */
        public List<CategoryEntity> categories;
        /**
         * Null when the read succeeded.
         */
        public Throwable error;
    }

    /**
     * {"status":{...},"data":{"categories":[...]}}
     */
    static class CategoryListResponse {
        /**
         * Gson fills this field by its name and leaves it null when the answer has no "data".
         */
        Data data;

        static class Data {
            List<CategoryEntity> categories;
        }
    }
}
