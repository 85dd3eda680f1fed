/*
 * Runs two kinds of background load for the library: a cache read through CacheLoadTask and paged
 * local items through LocalBonusTask, both on AsyncTask's thread pool. Starting a load cancels the
 * earlier task of the same kind, so at most one of each runs. Results are re-posted through the
 * constructor's Handler, where the loading flags, page, hasMore and loadedCount are updated before
 * LoadCallback or ItemsListener is called. Image counts from cache hits build up in loadedCount
 * and become the offset of the next loadBonus, until resetCount sets it to zero.
 */
package com.minovex.business.library.loader;

import android.os.AsyncTask;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.minovex.business.library.bonus.LibraryItem;
import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.restful.bean.ApiBeanResponse;

import java.util.List;

public class LibraryLoader {

    private final Handler handler;
    private boolean bonusLoading;
    private boolean cacheLoading;
    private LocalBonusTask bonusTask;
    private CacheLoadTask cacheTask;

    private ItemsListener itemsListener;
    private LoadCallback bonusListener;
    private boolean hasMore;
    private int page = 0;
    /**
     * Sum of image-list sizes from cache hits since the last resetCount; used as the row offset
     * for local item pages.
     */
    private int loadedCount = 0;

    public interface LoadCallback {
        void onLoadFailed(String key);

        void onLoadSuccess(String key, ApiBeanResponse bean);
    }

    public interface ItemsListener {
        void onItemsLoaded(List<LibraryItem> list, boolean isFirstPage);
    }

    public LibraryLoader(Handler handler) {
        this.handler = handler;
    }

    public void setItemsListener(ItemsListener listener) {
        itemsListener = listener;
    }

    public void setLoadCallback(LoadCallback callback) {
        bonusListener = callback;
    }

    public void loadCache(String key, @Nullable GalleryLoader.ImgFilter filter) {
        // The cancelled task nulls its own listener, so only the newest cache read can report
        // back.
        if (cacheTask != null) {
            cacheTask.cancel(true);
        }
        cacheLoading = true;
        cacheTask = new CacheLoadTask(key, filter, new CacheLoadTask.CacheCallback() {
            @Override
            public void onCacheHit(ApiBeanResponse bean) {
                // Both outcomes are posted through the handler, so every state change and callback
                // runs on the handler's thread.
                postOnMain(() -> onLoadSuccess(bean, key));
            }

            @Override
            public void onCacheMiss() {
                postOnMain(() -> onLoadFailed(key));
            }

            private void onLoadSuccess(ApiBeanResponse bean, String key) {
                cacheLoading = false;
                // For example, a hit carrying 20 images after a reset makes loadedCount 20, so a
                // following loadBonus(0, 10, ...) starts reading at row 20.
                loadedCount += bean.getData().getImgList().size();
                if (bonusListener != null) {
                    bonusListener.onLoadSuccess(key, bean);
                }
            }

            private void onLoadFailed(String cacheKey) {
                cacheLoading = false;
                if (bonusListener != null) {
                    bonusListener.onLoadFailed(cacheKey);
                }
            }
        });
        cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void resetCount() {
        loadedCount = 0;
    }

    public void loadBonus(int startPage, int count, boolean isFirstPage, @Nullable GalleryLoader.ImgFilter filter) {
        if (bonusTask != null) {
            bonusTask.cancel(true);
        }

        bonusLoading = true;
        // loadedCount is passed as the task's offset and count as its page size, matching the
        // constructor order (startPage, offset, pageSize).
        bonusTask = new LocalBonusTask(startPage, loadedCount, count, filter,
                (items, lastPage, reachedEnd) ->
                onBonusLoaded(isFirstPage, items, lastPage, reachedEnd));
        bonusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onBonusLoaded(boolean isFirstPage, List items, int lastPage, boolean reachedEnd) {
        postOnMain(() -> dispatchLoaded(lastPage, reachedEnd, items, isFirstPage));
    }

    private void dispatchLoaded(int lastPage, boolean reachedEnd, List items, boolean isFirstPage) {
        bonusLoading = false;
        // page holds the last page index the task actually read, which can be past startPage when
        // several pages were needed to collect enough items.
        this.page = lastPage;
        this.hasMore = !reachedEnd;
        if (itemsListener != null) {
            itemsListener.onItemsLoaded(items, isFirstPage);
        }
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isBonusLoading() {
        return bonusLoading;
    }

    public int getPage() {
        return page;
    }

    /**
     * Runnables already posted to the handler are not removed, so a result queued just before this
     * call can still reach the listeners and reset the flags.
     */
    public void cancelLoading() {
        if (bonusTask != null) {
            bonusTask.cancel(true);
            bonusTask = null;
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        bonusLoading = false;
        cacheLoading = false;
    }

    private void postOnMain(Runnable runnable) {
        handler.post(runnable);
    }
}
