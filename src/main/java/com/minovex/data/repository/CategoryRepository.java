/*
 * Process-wide singleton that holds the last loaded category list and broadcasts load results to
 * registered listeners. loadCategories picks a source by flag. loadFromCache and loadFromServer
 * run their fetch on the RxJava io scheduler, store a non-empty result in cachedCategories, and
 * pass it to a LoadCallback, which forwards it through notifyListeners. Listener registration and
 * the snapshot taken for notification share one lock, while cachedCategories and the two
 * disposables are read and written without it. getSelectedCategory and getNewCategory search only
 * the cached list and return null until a load has stored one.
 */
package com.minovex.data.repository;

import androidx.annotation.Nullable;

import com.minovex.analyze.ListRequestAnalyze;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.restful.analyze.ListRequestReporter;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.LinkedList;
import java.util.List;

public class CategoryRepository {

    /**
     * Each disposable holds the latest fetch of its kind. Starting a new fetch disposes the
     * previous one, so only the most recent result reaches its callback.
     */
    private Disposable cacheDisposable;
    private Disposable loadDisposable;
    private final Object lock = new Object();

    /**
     * Null until a fetch returns a non-empty list. Once it is set, cache loads return it directly
     * without reading storage again.
     */
    private List<CategoryEntity> cachedCategories;
    private List<CategoryListener> listeners = new LinkedList<>();

    private static CategoryRepository instance;

    public static synchronized CategoryRepository getInstance() {
        if (instance == null) {
            instance = new CategoryRepository();
        }
        return instance;
    }

    private CategoryRepository() {
        
    }

    public CategoryEntity getSelectedCategory() {
        CategoryEntity cur = null;

        if (cachedCategories != null && !cachedCategories.isEmpty()) {
            for (CategoryEntity item: cachedCategories) {
                if (item.isSelected()) {
                    cur = item;
                    break;
                }
            }
        }

        return cur;
    }

    public CategoryEntity getNewCategory() {
        CategoryEntity cur = null;

        if (cachedCategories != null && !cachedCategories.isEmpty()) {
            for (CategoryEntity item: cachedCategories) {
                if ("new".equalsIgnoreCase(item.getType())) {
                    cur = item;
                    break;
                }
            }
        }

        return cur;
    }

    /**
     * Duplicates are ignored, so a listener is called at most once per notification.
     */
    public void addListener(CategoryListener listener) {
        synchronized (lock) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void removeListener(CategoryListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * Stamps lastLoadTime before loading, and a successful cache read later resets it to 0. Any
     * flag other than 1, 2 or 3 starts the session and stamps the time but loads nothing.
     */
    public void loadCategories(int flag, boolean withAnalyze) {


        lastLoadTime = System.currentTimeMillis();

        ListRequestAnalyze.Session temp;
        if (withAnalyze) {
            temp = new ListRequestAnalyze.Session();
        } else {
            temp = null;
        }

        // Copied into a final local so the lambdas and the anonymous callback below can capture
        // it.
        final ListRequestAnalyze.Session requestSession = temp;

        if (requestSession != null)
            requestSession.start();

        // 2: cache only, 1: server only, 3: cache first, then server
        if (flag == 2) {
            loadFromCache(this::notifyLoadedFromCache, requestSession);
        } else if (flag == 1) {
            loadFromServer(this::notifyLoadedFromServer, requestSession);
        } else if (flag == 3) {
            // Listeners hear the cache result first. The server fetch then starts from inside the
            // cache callback, so it begins only after the cache step has finished, on whichever
            // thread delivered that result.
            loadFromCache(new LoadCallback() {
                @Override
                public void onLoaded(List<CategoryEntity> list, Throwable error) {
                    notifyListeners(true, list, error);
                    loadFromServer(this::handleResult, requestSession);
                }

                // Only this combined path records a result on the session. Success means a
                // non-empty server list, and an empty or null list also sends a report unless the
                // session is already marked reported.
                private void handleResult(List<CategoryEntity> list, Throwable e) {

                    if (list != null && ! list.isEmpty()) {
                        if (requestSession != null)
                            requestSession.setResult(true);
                    } else {
                        if (requestSession != null)
                            requestSession.setResult(false);
                    }

                    if ((list == null || list.isEmpty()) && requestSession != null) {
                        CategoryRepository.reportAnalyze(requestSession);
                    }

                    notifyListeners(false, list, e);
                }
            }, requestSession);
        }
    }

    private void notifyLoadedFromCache(List<CategoryEntity> list, Throwable e) {
        notifyListeners(true, list, e);
    }

    private void notifyLoadedFromServer(List<CategoryEntity> list, Throwable e) {
        notifyListeners(false, list, e);
    }

    /**
     * Returns early for sessions already marked reported; otherwise it passes the session's
     * request id to ListRequestReporter.
     */
    private static void reportAnalyze(final ListRequestAnalyze.Session session) {
        if (session.isReported()) {
            return;
        }

        ListRequestReporter.getInstance().report(session.getRequestId());
    }

    /**
     * Cancels in-flight fetches so their callbacks do not run. cachedCategories and the listeners
     * are left as they are.
     */
    public void dispose() {
        if (cacheDisposable != null) {
            cacheDisposable.dispose();
            cacheDisposable = null;
        }

        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }

    /**
     * Iterates a snapshot taken under the lock, so listeners can add or remove themselves during
     * the callback without disturbing the loop. Cache results go to onSuccess and server results
     * go to onFailure, whatever the list or error holds.
     */
    private void notifyListeners(boolean fromCache, List<CategoryEntity> list, Throwable error) {
        List<CategoryListener> copyList = new LinkedList<>();

        synchronized (lock) {
            copyList.addAll(listeners);
        }

        for (CategoryListener listener: copyList) {
            if (listener == null) {
                continue;
            }

            if (fromCache) {
                listener.onSuccess(list, error);
            } else {
                listener.onFailure(list, error);
            }
        }
    }

    /**
     * A stored list returns at once on the calling thread. Otherwise the read runs on the io
     * scheduler, and the callback runs there too because no observeOn is applied. An empty or
     * missing list is still passed on and marked empty in the session, and it leaves
     * cachedCategories unchanged.
     */
    private void loadFromCache(final LoadCallback callback, @Nullable ListRequestAnalyze.Session session) {
        if (cachedCategories != null) {
            if (session != null) {
                session.markEmpty(false);
            }

            callback.onLoaded(cachedCategories, null);
            return;
        }

        if (cacheDisposable != null) {
            cacheDisposable.dispose();
        }
        cacheDisposable = Observable.fromCallable(() -> DataRepository.getInstance().fetchCategoryData())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(t -> {
                    if (t.categories != null && !t.categories.isEmpty()) {
                        CategoryRepository.lastLoadTime = 0;
                        cachedCategories = t.categories;
                        if (session != null) {
                            session.markEmpty(false);
                        }
                    } else {
                        if (session != null) {
                            session.markEmpty(true);
                        }
                    }

                    callback.onLoaded(t.categories, t.error);
                },
                e -> {
                    if (session != null) {
                        session.setError(e);
                    }
                    callback.onLoaded(null, e);
                });
    }

    /**
     * Server results are delivered on an io thread. A non-empty list replaces cachedCategories,
     * while an empty one is forwarded but keeps the previous cache. A thrown error reaches the
     * callback as a null list.
     */
    private void loadFromServer(final LoadCallback callback, @Nullable ListRequestAnalyze.Session session) {
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        loadDisposable = Observable.fromCallable(() -> DataRepository.getInstance().fetchCategories(session))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(t -> {
                    if (t.categories != null && !t.categories.isEmpty())
                        cachedCategories = t.categories;

                    callback.onLoaded(t.categories, t.error);
                },
                e -> {
                    callback.onLoaded(null, e);
                });
    }

    private interface LoadCallback {

        void onLoaded(List<CategoryEntity> list, Throwable error);

    }

    public interface CategoryListener  {

        void onSuccess(List<CategoryEntity> list, Throwable error);

        void onFailure(List<CategoryEntity> list, Throwable error);

    }

    /**
     * Holds the time of the last loadCategories call, or 0 after a successful cache read. It is
     * public and static, so every caller shares one value.
     */
    public static long lastLoadTime;
}
