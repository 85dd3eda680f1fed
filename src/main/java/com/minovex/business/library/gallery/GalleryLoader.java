/*
 * Loads pages of images for a category, either from the local database or from a REST endpoint
 * over OkHttp, then attaches artifact data and stores the images and their category links in the
 * database. loadData fetches one page, either as an asynchronous OkHttp call or as a
 * LocalImgQueryTask on the shared single-thread executor. loadDataRx runs a CategoryLoadTask on
 * that same executor, which keeps reading pages until enough images pass an ImgFilter. Results go
 * to the overridable hooks onPageLoaded, onLoadingChanged and onDataLoaded, and page, loading,
 * loadedAll and filterId are kept under one lock. A page-0 load caches its list and registers a
 * timer observer whose onWarning delivers that cached list again, so unregisterObserver removes it
 * when the loader is done.
 */
package com.minovex.business.library.gallery;

import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.debug.log.Logger;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.analyze.ListRequestAnalyze;
import com.minovex.business.color.draw.ImageResource.cache.ImageCachePreloader;
import com.minovex.business.pay.PayConfig;
import com.minovex.business.setting.SettingPrefs;
import com.minovex.data.LocalDataModel;
import com.minovex.data.artifact.ArtifactUrlFactory;
import com.minovex.data.artifact.ArtifactUrlProvider;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.dao.CategoryDao;
import com.minovex.data.db.entities.ArtifactEntity;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgCategoryRef;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.CategorySplit;
import com.minovex.data.repository.DataRepository;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.image.url.parser.ImageUrlParser;
import com.minovex.restful.report.RestfulReporter;
import com.minovex.restful.bean.RestfulResponse;
import com.minovex.restful.net.RestfulParser;
import com.minovex.restful.net.RestfulRequestBuilder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Subclasses receive results by overriding the empty hooks. The loader calls them from an OkHttp
 * callback thread or from the GalleryLoad executor thread, not from any particular UI thread.
 */
public class GalleryLoader {

    /**
     * Guards page, loading, loadedAll and filterId, which the caller thread, OkHttp callbacks and
     * the executor thread all read or write.
     */
    private final Object lock = new Object();

    /**
     * Index of the last page delivered. saveEntitiesFiltered, the Rx result handler and
     * LocalImgQueryTask each write it.
     */
    private int page = 0;
    /**
     * Rows per database query and per request, and the divisor behind every offset: page 2 with
     * size 40 reads from row 80.
     */
    private int pageSize = 40;
    /**
     * Set at the start of loadData and loadDataRx, and cleared when the response, failure or task
     * finishes.
     */
    private boolean loading;
    /**
     * Set when a page comes back short or empty. It can be read directly or under the lock through
     * isLoadedAll.
     */
    public boolean loadedAll;
    /**
     * Passed to RestfulRequestBuilder.build for every request built after it is set.
     */
    private boolean useCache;
    /**
     * Subscription of the running loadDataRx task. The next loadDataRx disposes it before
     * starting.
     */
    private Disposable disposable;
    /**
     * Only the call started by loadData is kept here. The per-page calls inside fetchRemote are
     * not stored, so cancelLoad cannot reach them.
     */
    private Call currentCall;
    /**
     * Fixed at construction. It gates the newUser flag for page 0 and is handed to
     * CategoryLoadTask as keepFirst.
     */
    private final boolean smartRefresh;
    /**
     * Key of the category most recently loaded. onWarning saves the re-delivered images under this
     * key.
     */
    private String categoryId;
    /**
     * Id returned by TestPaintPicker.appendTestPaint. When filtering is off, applyFilter strips
     * images with this id.
     */
    private String filterId;

    // 缓存第一页数据，为定时器 onWarning 做准备
    List<ImgEntity> cachedImgs = new ArrayList<>();

    /**
     * Timer observer added to ColorImgsControllManager after every page-0 remote load. Only
     * onWarning has a body.
     */
    private ColorImgsControllManager.TimerObserver colorObserver = new ColorImgsControllManager.TimerObserver() {
        @Override
        public void onTick(String leftTime) {

        }

        @Override
        public void onWarning() {
            // Nothing to deliver if page 0 was never cached, or if an earlier warning already
            // consumed the cache.
            if (cachedImgs == null || cachedImgs.isEmpty()) {
                return;
            }
            // Example: with smartRefresh and canShowToday both true, newUser is true. applyNewUser
            // is then true only while TestPaintStore is not yet enabled. When it is false,
            // applyFilter reuses the stored test paints. When it is true, null is passed as
            // testPaints, so it is stored and nothing is appended.
            boolean newUser = smartRefresh && TestPaintStore.canShowToday();
            boolean applyNewUser = !TestPaintStore.isTestPaintEnabled() ? newUser : false;
            // Copy, then clear, so the cached page is delivered once per page-0 load. A second
            // warning returns early at the empty check.
            List<ImgEntity> imgs = new ArrayList<>();
            imgs.addAll(cachedImgs);
            cachedImgs.clear();

            List<ImgEntity> filtered = applyFilter(newUser, imgs, null, applyNewUser);
            // With the hidden setting at 1, only images HiddenImgChecker does not report as hidden
            // are delivered.
            if (SettingPrefs.getHidden() == 1) {
                List<ImgEntity> entities = new ArrayList<>();
                for (ImgEntity img : filtered) {
                    if (!HiddenImgChecker.INSTANCE.isHidden(img)) {
                        entities.add(img);
                    }
                }
                // Saving with the current page field and categoryId links the images to the last
                // loaded category and writes the same page value back.
                List<ImgEntityAccessProxy> split = saveEntities(entities, page, categoryId);
                onDataLoaded(split);
            } else {
                onDataLoaded(saveEntities(filtered, page, categoryId));
            }
        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * smartRefresh cannot change after construction, so the page-0 test-paint behaviour is decided
     * per loader.
     */
    public GalleryLoader(boolean smartRefresh) {
        this.smartRefresh = smartRefresh;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getFilterId() {
        return filterId;
    }

    /**
     * Reads under the lock because callbacks on other threads clear this flag.
     */
    public boolean isLoading() {
        synchronized (lock) {
            return loading;
        }
    }

    public boolean isLoadedAll() {
        synchronized (lock) {
            return loadedAll;
        }
    }

    public int getPage() {
        synchronized (lock) {
            return page;
        }
    }

    /**
     * Called with the selected flag when a load ends without delivering a page: failure, invalid
     * response or Rx error.
     */
    protected void onLoadingChanged(boolean refresh) {

    }

    /**
     * Affects only the OkHttp call from loadData. OkHttp then reports the cancelled call through
     * onFailure, which clears loading; Rx loads are not touched.
     */
    public void cancelLoad() {
        if (currentCall != null) {
            currentCall.cancel();
        }
    }

    /**
     * Takes effect only for requests built after this call.
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * Reads database pages from the given page on until either a page has fewer than pageSize rows
     * or out holds count accepted images. endReachedOut[0] is true when a short page was read,
     * newPage[0] is the last page read, and the result is always true. Also records id as
     * categoryId.
     */
    private boolean fetchLocal(List<ImgEntity> out, String id, int count, int page, ImgFilter imgFilter, boolean[] endReachedOut, int[] newPage) {
        // Stored before the loop so that later saves and onWarning use this category.
        categoryId = id;
        ColorDatabase db = DataRepository.getInstance().getDatabase();
        boolean endReached = false;
        while (true) {
            // Offset in rows. For example, page 3 with a pageSize of 40 starts at row 120.
            int start = page * pageSize;
            List<ImgEntity> list = db.categoryDao().queryImgs(id, pageSize, start);
            // A short page marks the end. With pageSize 40, a query returning 25 rows sets
            // endReached.
            if (list.size() < pageSize) {
                endReached = true;
            }
            // Artifacts are looked up for the whole page, including images the filter rejects,
            // because every row gets its fields set below.
            ArrayMap<String, ArtifactEntity> artifactsMap = buildArtifactMap(list);
            for (ImgEntity img : list) {
                if (imgFilter.accept(img)) {
                    out.add(img);
                }
                // out holds the same objects, so setting artifact fields after the add still
                // updates images already accepted.
                ArtifactEntity artifact = artifactsMap.get(img.getId());
                if (artifact != null) {
                    img.setArtifactUrl(artifact.getUrl());
                    img.setArtifactState(artifact.getState());
                    img.setQuotes(artifact.getQuotes());
                    img.setProgress(artifact.getProgress());
                } else {
                    // Without an artifact, only URL and state are reset; quotes and progress keep
                    // whatever the entity already held.
                    img.setArtifactUrl(null);
                    img.setArtifactState(0);
                }
                ImageUrlParser.parse(img);
            }
            // Can overshoot count. With count 6, a page accepting 4 and the next accepting 3 stops
            // with 7 images and newPage equal to the second page.
            if (endReached || out.size() >= count) {
                newPage[0] = page;
                endReachedOut[0] = endReached;
                return true;
            }
            page += 1;
        }
    }

    /**
     * Fetches pages one after another on the calling thread, saving each valid page before
     * filtering it. Returns false on an invalid response or an IOException, leaving
     * endReachedOut and newPage untouched and out possibly part-filled.
     */
    private boolean fetchRemote(boolean firstPage, List<ImgEntity> out, CategoryEntity categoryEntity, int count, int page, ImgFilter imgFilter, boolean[] endReachedOut, int[] newPage, boolean newUser, ListRequestAnalyze.Record analyze) {
        boolean endReached = false;
        while (true) {
            // The new-user request flag applies only to page 0, and selected drops to false once
            // TestPaintStore is enabled.
            boolean newUserToday = newUser && page == 0 && TestPaintStore.canShowToday();
            boolean selected = !TestPaintStore.isTestPaintEnabled() ? newUserToday : false;
            String categoryKey = CategorySplit.getCategoryKey(categoryEntity);
            int splitFlag = CategorySplit.getSplitFlag(categoryEntity);
            // A fresh request is built per loop pass, so the page number and the flags follow the
            // loop.
            Request request = RestfulRequestBuilder.build(DataRepository.BASE_URL, categoryKey, pageSize, page, selected, useCache, splitFlag);
            Call call = DataRepository.getInstance().getHttpClient().newCall(request);
            try {
                // Blocking execution on the calling thread, the loader executor in loadDataRx;
                // pages are fetched strictly one after another.
                Response httpResponse = FirebasePerfOkHttpClient.execute(call);
                RestfulResponse response = RestfulParser.parse(httpResponse, RestfulResponse.class, new RestfulParser.ParseCallback());
                // A null or invalid body ends the whole task with false, even after earlier pages
                // were saved and added to out.
                if (response != null && response.isValid()) {
                    // 预加载
                    ImageCachePreloader.preload(response);
                    List<ImgEntity> imgEntities = response.getData().getImgs();
                    int fetchedCount = imgEntities == null ? 0 : imgEntities.size();

                    int currentPage = page;
                    // currentPage is an effectively final copy for the lambda, because page
                    // changes each pass. cacheFirstPage keeps the list only when it is 0.
                    List<ImgEntity> imgs = ColorImgsControllManager.INSTANCE.operationData(firstPage, (page == 0), imgEntities, list -> cacheFirstPage(currentPage, list));
                    // Remove-then-add means each page-0 load registers the observer afresh.
                    if (page == 0) {
                        // 添加到图片控制管理器中
                        ColorImgsControllManager.INSTANCE.removeObserver(colorObserver);
                        ColorImgsControllManager.INSTANCE.addObserver(colorObserver);
                    }

                    List<ImgEntity> filtered = applyFilter(newUserToday, imgs, response.getData().getTestPaints(), selected);
                    // One ImgCategoryRef per image links it to categoryEntity.getKey(), not to the
                    // split key used in the request.
                    List<ImgCategoryRef> imgCategoryRef = new LinkedList<>();
                    ArrayMap<String, ArtifactEntity> artifactsMap = buildArtifactMap(filtered);
                    for (ImgEntity img : filtered) {
                        ImgCategoryRef ref = new ImgCategoryRef();
                        ref.setImgId(img.getId());
                        ref.setCategoryId(categoryEntity.getKey());
                        imgCategoryRef.add(ref);
                        ImageUrlParser.parse(img);
                        ArtifactEntity artifact = artifactsMap.get(img.getId());
                        if (artifact != null) {
                            img.setArtifactUrl(artifact.getUrl());
                            img.setArtifactState(artifact.getState());
                            img.setQuotes(artifact.getQuotes());
                            img.setProgress(artifact.getProgress());
                        } else {
                            img.setArtifactUrl(null);
                            img.setArtifactState(0);
                        }
                    }

                    // 缓存到DB中
                    DataRepository.getInstance().flush();
                    ColorDatabase db = DataRepository.getInstance().getDatabase();
                    // Refs and images are written in one transaction, so a failure does not leave
                    // refs without their images.
                    db.runInTransaction(() -> persistEntities(db, imgCategoryRef, filtered));
                    // The short-page check counts the page as the server sent it, before
                    // applyFilter may have added or removed items.
                    if (fetchedCount < pageSize) {
                        endReached = true;
                    }
                    for (ImgEntity imgEntity : filtered) {
                        if (imgFilter.accept(imgEntity)) {
                            out.add(imgEntity);
                        }
                    }
                    // Same stop rule as fetchLocal: end of data, or enough accepted images.
                    if (endReached || out.size() >= count) {
                        break;
                    }
                    page += 1;
                } else {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        // The output arrays are written only on this success path.
        endReachedOut[0] = endReached;
        newPage[0] = page;
        return true;
    }

    /**
     * Replaces the cache only for page 0 with a non-null list; calls for any other page leave it
     * as it is.
     */
    private void cacheFirstPage(int page, List<ImgEntity> cacheToLocal) {
        if (cacheToLocal != null && page == 0) {
            cachedImgs.clear();
            cachedImgs.addAll(cacheToLocal);
        }
    }

    /**
     * Runs inside runInTransaction. The two arrays are built by index, so imgIds[i] and
     * categoryIds[i] come from the same ref; those ref rows are deleted before the new refs and
     * images are inserted.
     */
    private static void persistEntities(ColorDatabase db, List<ImgCategoryRef> imgCategoryRef, List<ImgEntity> listToDb) {
        CategoryDao categoryDao = db.categoryDao();
        int size = imgCategoryRef.size();
        String[] imgIds = new String[size];
        String[] categoryIds = new String[size];
        for (int i = 0; i < size; i++) {
            ImgCategoryRef item = imgCategoryRef.get(i);
            imgIds[i] = item.getImgId();
            categoryIds[i] = item.getCategoryId();
        }
        categoryDao.deleteRefs(imgIds, categoryIds);
        categoryDao.insertRefs(imgCategoryRef);
        db.imgDao().insertAll(listToDb);
    }

    /**
     * Same as loadData, but with needCache false passed to operationData.
     */
    public void loadCategory(CategoryEntity categoryEntity, int page, boolean selected, boolean useLocal, boolean newUserToday) {
        loadData(false, categoryEntity, page, selected, useLocal, newUserToday);
    }

    public void loadData(boolean needCache, CategoryEntity categoryEntity, int page, boolean selected, boolean useLocal, boolean newUserToday) {
        String categoryKey = categoryEntity.getKey();
        // A category without a key starts nothing: loading stays unchanged and no hook is called.
        if (categoryKey == null) {
            return;
        }
        ListRequestAnalyze.Record analyze = null;
        // selected forces page 0. An analysis Record is created only when newUserToday is also
        // true.
        if (selected) {
            if (newUserToday)
                analyze = new ListRequestAnalyze.Record();
            page = 0;
        }
        if (null != analyze) {
            analyze.start(false);
        }
        synchronized (lock) {
            loading = true;
        }
        // Any earlier call is cancelled even when this load goes to the database, so its late
        // result cannot overwrite this one.
        if (currentCall != null) {
            currentCall.cancel();
        }
        categoryId = categoryKey;
        Logger.log("LibGalleryLoader", "loadData " + categoryKey + " " + page + " " + useLocal);
        // The local path submits a database query to the shared executor and never touches the
        // network.
        if (useLocal) {
            LocalImgQueryTask task = new LocalImgQueryTask(categoryKey, pageSize, page, selected);
            loadExecutor.submit(task);
            return;
        }
        // The new-user flag applies only to page 0, and only when smartRefresh is on.
        boolean newUser = (smartRefresh && page == 0) && TestPaintStore.canShowToday();
        boolean testPaintNewUser = TestPaintStore.isTestPaintEnabled() ? false : newUser;
        int finalPage = page;
        ListRequestAnalyze.Record finalAnalyze = analyze;
        // The request uses CategorySplit's key and split flag, while refs and the field use
        // categoryEntity.getKey().
        String categoryId = CategorySplit.getCategoryKey(categoryEntity);
        int categorySplit = CategorySplit.getSplitFlag(categoryEntity);
        Request request = RestfulRequestBuilder.build(DataRepository.BASE_URL, categoryId, pageSize, finalPage, testPaintNewUser, useCache, categorySplit);
        currentCall = DataRepository.getInstance().getHttpClient().newCall(request);
        // OkHttp runs these callbacks on its own dispatcher thread, so the hooks fire off the
        // caller thread.
        FirebasePerfOkHttpClient.enqueue(currentCall, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (null != finalAnalyze) {
                    finalAnalyze.onFailure(e);
                }
                if (null != finalAnalyze) {
                    reportRequest(finalAnalyze);
                }
                if (null != finalAnalyze) {
                    finalAnalyze.finish(false);
                }

                // loading is cleared after the hook, so the hook still sees the loader as busy.
                onLoadingChanged(selected);
                loading = false;
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (null != finalAnalyze) {
                    finalAnalyze.onResponse(response);
                }
                RestfulResponse restfulResponse = null;
                // An unsuccessful HTTP status closes the body here and leaves restfulResponse
                // null, which takes the onLoadingChanged branch.
                if (!response.isSuccessful()) {
                    response.close();
                } else {
                    restfulResponse = RestfulParser.parse(response, RestfulResponse.class, new RestfulParser.ParseCallback());
                }
                if (restfulResponse != null && restfulResponse.isValid()) {
                    // 预加载
                    ImageCachePreloader.preload(restfulResponse);

                    List<ImgEntity> imgEntities = restfulResponse.getData().getImgs();
                    List<ImgEntity> testPaints = restfulResponse.getData().getTestPaints();
                    // An empty page ends the category: loadedAll is set and onPageLoaded receives
                    // null instead of a list.
                    if (imgEntities == null || imgEntities.size() == 0) {
                        synchronized (lock) {
                            GalleryLoader.this.page = finalPage;
                            loadedAll = true;
                        }
                        onPageLoaded(null, selected, false);
                    } else {
                        // needCache and selected go to operationData. Its callback fills
                        // cachedImgs only when finalPage is 0.
                        List<ImgEntity> cacheToLocal = ColorImgsControllManager.INSTANCE.operationData(needCache, selected, imgEntities, imgs -> cacheFirstPage(finalPage, imgs));
                        List<ImgEntity> applyList = applyFilter(newUser, cacheToLocal, testPaints, testPaintNewUser);
                        // saveEntities also writes finalPage into the page field before the hook
                        // runs.
                        onPageLoaded(saveEntities(applyList, finalPage, categoryKey), selected, false);
                    }
                    // The observer is registered after page 0 whether or not that page had images.
                    if (finalPage == 0) {
                        // 添加到图片控制管理器中
                        ColorImgsControllManager.INSTANCE.removeObserver(colorObserver);
                        ColorImgsControllManager.INSTANCE.addObserver(colorObserver);
                    }
                } else {
                    onLoadingChanged(selected);
                }
                synchronized (lock) {
                    loading = false;
                }
            }

            // Behaves like the outer cacheFirstPage; calls inside this callback resolve to this
            // copy.
            private void cacheFirstPage(int page, List<ImgEntity> cacheToLocal) {
                if (cacheToLocal != null && page == 0) {
                    cachedImgs.clear();
                    cachedImgs.addAll(cacheToLocal);
                }
            }
        });
    }

    /**
     * Returns the same list object on every path and changes it in place, so callers must pass a
     * list that supports removal. When enabled, test paints come from the store unless
     * newUserToday, in which case the given ones are stored. When disabled, images whose id equals
     * filterId are removed: with filterId a, the list [a, b] becomes [b].
     */
    private List<ImgEntity> applyFilter(boolean enabled, List<ImgEntity> imgs, List<ImgEntity> testPaints, boolean newUserToday) {
        if (enabled) {
            // 打开测图开关
            TestPaintStore.setTestPaintEnabled(true);
            if (!newUserToday) {
                testPaints = TestPaintStore.getTestPaints();
            } else {
                TestPaintStore.setTestPaints(testPaints);
            }

            if (testPaints != null) {
                // filterId is updated only when test paints exist; a null list leaves the previous
                // id in place.
                String effectId = TestPaintPicker.appendTestPaint(testPaints, imgs);
                synchronized (lock) {
                    filterId = effectId;
                }
            }
        } else {
            // Only the disabled branch checks for null, because it iterates the list.
            if (imgs == null) return imgs;
            String id;
            synchronized (lock) {
                id = filterId;
            }
            if (id != null) {
                Iterator<ImgEntity> iterator = imgs.iterator();
                while (iterator.hasNext()) {
                    ImgEntity imgEntity = iterator.next();
                    if (imgEntity.getId().equals(id)) {
                        iterator.remove();
                    }
                }
            }
        }
        return imgs;
    }

    /**
     * Skipped records are dropped. Others are converted by toReport and handed to RestfulReporter.
     */
    private static void reportRequest(ListRequestAnalyze.Record finalAnalyze) {
        if (finalAnalyze.isSkipped()) {
            return;
        }
        RestfulReporter.getInstance().report(finalAnalyze.toReport());
    }

    /**
     * Called only from onWarning with the re-delivered page-0 images.
     */
    protected void onDataLoaded(List<ImgEntityAccessProxy> images) {

    }

    /**
     * first carries the selected flag. localResult is true for database results, and images is
     * null when a remote page was empty.
     */
    protected void onPageLoaded(List<ImgEntityAccessProxy> images, boolean first, boolean localResult) {

    }

    /**
     * Saves without acceptAll or split, so access is left as it is.
     */
    public List<ImgEntityAccessProxy> saveEntities(List<ImgEntity> imgEntities, int page, String categoryId) {
        return saveEntitiesFiltered(imgEntities, page, categoryId, false, false);
    }

    /**
     * Writes loadPage into the page field, links each image to categoryId, attaches artifact data
     * (quotes are not copied here), persists everything in one transaction and returns proxies
     * built from the same entities. With acceptAll, images that have an artifact get access 0.
     */
    public List<ImgEntityAccessProxy> saveEntitiesFiltered(List<ImgEntity> imgEntities, int loadPage, String categoryId, boolean acceptAll, boolean split) {
        synchronized (this.lock) {
            page = loadPage;
        }
        List<ImgCategoryRef> imgCategoryRef = new LinkedList<>();
        ArrayMap<String, ArtifactEntity> artifactsMap = buildArtifactMap(imgEntities);
        for (ImgEntity img : imgEntities) {
            ImgCategoryRef ref = new ImgCategoryRef();
            ref.setImgId(img.getId());
            ref.setCategoryId(categoryId);
            imgCategoryRef.add(ref);
            ImageUrlParser.parse(img);
            ArtifactEntity artifact = artifactsMap.get(img.getId());
            if (artifact != null) {
                img.setArtifactUrl(artifact.getUrl());
                img.setArtifactState(artifact.getState());
                img.setProgress(artifact.getProgress());
                if (acceptAll) {
                    img.setAccess(0);
                }
            } else {
                img.setArtifactUrl(null);
                img.setArtifactState(0);
            }
        }

        // 缓存到DB中
        DataRepository.getInstance().flush();
        ColorDatabase db = DataRepository.getInstance().getDatabase();
        db.runInTransaction(() -> persistEntitiesInTx(db, imgCategoryRef, imgEntities));

        if (acceptAll && "cn".equals("gp")) {
            if (split) {
                return DataRepository.getInstance().toSplitImgs(imgEntities);
            }
            if (PayConfig.isPayEnabled()) {
                return DataRepository.getInstance().toPayImgs(imgEntities);
            }
        }
        // The proxies come from DataRepository's conversion of the entities just saved.
        return DataRepository.getInstance().toImgProxies(imgEntities);
    }

    /**
     * Same steps as persistEntities: delete matching refs, insert refs, insert images; callers run
     * it inside a transaction.
     */
    private static void persistEntitiesInTx(ColorDatabase db, List<ImgCategoryRef> imgCategoryRef, List<ImgEntity> imgEntities) {
        CategoryDao categoryDao = db.categoryDao();
        int size = imgCategoryRef.size();
        String[] imgIds = new String[size];
        String[] categoryIds = new String[size];
        for (int i = 0; i < size; i++) {
            ImgCategoryRef item = imgCategoryRef.get(i);
            imgIds[i] = item.getImgId();
            categoryIds[i] = item.getCategoryId();
        }
        categoryDao.deleteRefs(imgIds, categoryIds);
        categoryDao.insertRefs(imgCategoryRef);
        db.imgDao().insertAll(imgEntities);
    }

    /**
     * Reads one database page for loadData's local path on the shared executor, then updates the
     * shared state and calls onPageLoaded.
     */
    private class LocalImgQueryTask implements Runnable {

        String categoryId;
        int pageSize;
        boolean refresh;
        int pageIndex;

        LocalImgQueryTask(String categoryId, int pageSize, int pageIndex, boolean refresh) {
            this.pageSize = pageSize;
            this.pageIndex = pageIndex;
            this.categoryId = categoryId;
            this.refresh = refresh;
        }

        @Override
        public void run() {
            ColorDatabase db = DataRepository.getInstance().getDatabase();
            List<ImgEntity> list = db.categoryDao().queryImgs(categoryId, pageSize, pageIndex * pageSize);
            // A null result or a short page ends the category. A full page of exactly pageSize
            // rows leaves loadedAll false, so the next page may come back empty.
            boolean all = list == null || list.size() < pageSize;
            // Artifacts are applied to the proxies returned here, looked up by id from the queried
            // rows.
            List<ImgEntityAccessProxy> out = DataRepository.getInstance().toImgProxies(list);
            if (null != out) {

                ArrayMap<String, ArtifactEntity> artifactsMap = buildArtifactMap(list);
                for (ImgEntity imgEntity : out) {
                    ArtifactEntity artifact = artifactsMap.get(imgEntity.getId());
                    if (null == artifact) {
                        // A missing artifact gives state 1 on this path, whereas the other paths
                        // set 0.
                        imgEntity.setArtifactState(1);
                    } else {
                        imgEntity.setArtifactState(artifact.getState());
                        imgEntity.setArtifactUrl(artifact.getUrl());
                        imgEntity.setQuotes(artifact.getQuotes());
                        imgEntity.setProgress(artifact.getProgress());
                    }
                    ImageUrlParser.parse(imgEntity);
                }
            }
            // State is updated under the lock before the hook, so the hook sees the new page and
            // loadedAll; the hook itself runs outside the lock.
            synchronized (lock) {
                loadedAll = all;
                page = pageIndex;
                loading = false;

            }
            onPageLoaded(out, refresh, true);
        }
    }

    /**
     * Null entities leave a null slot in the id array. Null artifacts are skipped, and a later
     * artifact with the same imgId replaces an earlier one in the map.
     */
    public static ArrayMap<String, ArtifactEntity> buildArtifactMap(List<? extends ImgEntity> images) {
        String[] ids = new String[images.size()];
        for (int i = 0; i < images.size(); i++) {
            ImgEntity entity = images.get(i);
            if (null != entity) {
                ids[i] = entity.getId();
            }
        }

        List<ArtifactEntity> artifacts = LocalDataModel.INSTANCE.getByIds(ids);
        ArrayMap<String, ArtifactEntity> map = new ArrayMap<>();
        for (ArtifactEntity artifact : artifacts) {
            if (null == artifact) {
                continue;
            }
            map.put(artifact.getImgId(), artifact);
        }
        return map;
    }

    /**
     * Static, so every GalleryLoader shares this one thread. Local queries and Rx loads from all
     * loaders run one at a time in the order submitted.
     */
    private static final ExecutorService loadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "GalleryLoad");
        }
    });

    /**
     * No observeOn is applied, so onNext and the hooks run on the GalleryLoad thread. A previous
     * subscription is disposed first, and selected resets the start page to 0.
     */
    public void loadDataRx(boolean firstPage, CategoryEntity categoryEntity, int page, boolean selected, boolean useLocal, boolean newUserToday, ImgFilter filter) {
        if (categoryEntity == null || categoryEntity.getKey() == null) {
            return;
        }
        if (disposable != null) {
            disposable.dispose();
        }
        loading = true;
        ListRequestAnalyze.Record analyze = null;
        int newPage = page;
        if (selected) {
            if (newUserToday)
                analyze = new ListRequestAnalyze.Record();
            newPage = 0;
        }
        // 6 is the number of accepted images to collect before stopping; the result can hold more.
        Observable<LoadResult> obs = Observable.fromCallable(new CategoryLoadTask(firstPage, categoryEntity, newPage, 6, useLocal, filter, smartRefresh, analyze));
        obs.subscribeOn(Schedulers.from(loadExecutor))
                .subscribe(new Observer<LoadResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that the next loadDataRx call can dispose this subscription.
                        disposable = d;
                    }

                    @Override
                    public void onNext(LoadResult result) {
                        handleResult(result);
                    }

                    private void handleResult(LoadResult result) {
                        // endReached is set once a short page was read, so loadedAll marks the end
                        // of the category.
                        if (result.success) {
                            // page and loadedAll are set together under the lock before the hook
                            // runs.
                            synchronized (lock) {
                                GalleryLoader.this.page = result.page;
                                loadedAll = result.endReached;
                            }
                            onPageLoaded(result.images, selected, useLocal);
                        } else {
                            onLoadingChanged(selected);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception in the task lands here and is reported like a failed load.
                        onLoadingChanged(selected);
                        synchronized (lock) {
                            loading = false;
                        }
                    }

                    @Override
                    public void onComplete() {
                        // fromCallable completes right after onNext, so loading is cleared after
                        // the result was handled.
                        synchronized (lock) {
                            loading = false;
                        }
                    }
                });
    }

    /**
     * When useLocal is set, pages come from the database through fetchLocal; otherwise they come
     * from fetchRemote.
     */
    private class CategoryLoadTask implements Callable {

        private final ImgFilter filter;
        private final int startPage;
        private final CategoryEntity category;
        private final int pageCount;
        private final boolean useLocal;
        private final boolean keepFirst;
        private final ListRequestAnalyze.Record analyzer;
        /**
         * Passed to fetchRemote and from there to operationData.
         */
        private final boolean firstPage;

        @Override
        public Object call() throws Exception {
            return execute();
        }

        CategoryLoadTask(boolean firstPage, CategoryEntity category, int startPage, int pageCount, boolean useLocal, ImgFilter filter, boolean keepFirst, ListRequestAnalyze.Record analyze) {
            this.filter = filter;
            this.startPage = startPage;
            this.category = category;
            this.pageCount = pageCount;
            this.useLocal = useLocal;
            this.keepFirst = keepFirst;
            this.analyzer = analyze;
            this.firstPage = firstPage;
        }

        /**
         * Both branches fill LoadResult the same way; only the remote one can report failure.
         */
        public LoadResult execute() {
            if (useLocal) {
                boolean[] endReachedOut = new boolean[1];
                int[] newPage = new int[1];
                List<ImgEntity> list = new LinkedList<>();
                // The boolean return is not used, because success is set directly below.
                fetchLocal(list, category.getKey(), pageCount, startPage, filter, endReachedOut, newPage);
                LoadResult result = new LoadResult();
                result.success = true;
                result.endReached = endReachedOut[0];
                result.page = newPage[0];
                result.images = DataRepository.getInstance().toImgProxies(list);
                return result;
            } else {
                List<ImgEntity> out = new LinkedList<>();
                boolean[] endReachedOut = new boolean[1];
                int[] newPage = new int[1];
                LoadResult result = new LoadResult();
                boolean ok = fetchRemote(firstPage, out, category, pageCount, startPage, filter, endReachedOut, newPage, keepFirst, analyzer);
                if (ok) {
                    result.success = true;
                    result.page = newPage[0];
                    result.endReached = endReachedOut[0];
                    result.images = DataRepository.getInstance().toImgProxies(out);
                } else {
                    result.success = false;
                }
                return result;
            }
        }

    }

    /**
     * Carries the outcome back to the Rx observer: the last page read, whether a short page was
     * seen, and the converted images.
     */
    private static class LoadResult {
        boolean success;
        int page;
        boolean endReached;
        List<ImgEntityAccessProxy> images;
    }

    /**
     * Called on the loader thread. Rejected images from remote pages are still saved but are left
     * out of the delivered list.
     */
    public interface ImgFilter {

        @WorkerThread
        boolean accept(ImgEntity ent);

    }

    /**
     * null gives null and an empty list gives a new empty list. An item is flagged when its day
     * equals the days since first create: with days 3, an image with day 3 is flagged. Under
     * split, updateType must also be releaseDate.
     */
    public static List<GalleryItem> toGalleryItems(List<ImgEntityAccessProxy> results) {
        if (results == null) {
            return null;
        }
        if (results.size() == 0) {
            return new LinkedList<>();
        }
        int days = UserDateManager.daysSinceFirstCreate();
        ArtifactUrlProvider provider = ArtifactUrlFactory.getInstance();
        boolean split = CategorySplit.isSplitEnabled();
        List<GalleryItem> out = new LinkedList<>();
        if (!split) {
            for (ImgEntityAccessProxy img : results) {
                if (img.getDay() == days) {
                    out.add(new GalleryItem(img, true, provider.getUrl(img.getId())));
                } else {
                    out.add(new GalleryItem(img, false, provider.getUrl(img.getId())));
                }
            }
        } else {
            for (ImgEntityAccessProxy img : results) {
                if (img.getDay() == days && "releaseDate".equals(img.getUpdateType())) {
                    out.add(new GalleryItem(img, true, provider.getUrl(img.getId())));
                } else {
                    out.add(new GalleryItem(img, false, provider.getUrl(img.getId())));
                }
            }
        }
        return out;
    }

    /**
     * Counterpart to the registration after page-0 loads; it stops further onWarning deliveries to
     * this loader.
     */
    public void unregisterObserver() {
        ColorImgsControllManager.INSTANCE.removeObserver(colorObserver);
    }

}
