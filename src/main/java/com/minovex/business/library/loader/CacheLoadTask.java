/*
 * Reads a cached API response for one key on the thread pool, removes images the optional filter
 * rejects, and reports a hit or miss through CacheCallback in onPostExecute. Only a non-null,
 * valid response counts as a hit. Cancelling the task clears the listener, and AsyncTask runs
 * onCancelled instead of onPostExecute, so a cancelled task reports nothing.
 */
package com.minovex.business.library.loader;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.restful.bean.ApiBeanResponse;

import java.util.Iterator;

class CacheLoadTask extends AsyncTask<String, ApiBeanResponse, ApiBeanResponse> {

    private CacheCallback listener;
    private final String cacheKey;
    @Nullable
    private final GalleryLoader.ImgFilter filter;

    CacheLoadTask(String cacheKey, @Nullable GalleryLoader.ImgFilter filter, CacheCallback listener) {
        this.listener = listener;
        this.cacheKey = cacheKey;
        this.filter = filter;
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    protected ApiBeanResponse loadCachedBean(String... params) {
        // The key and the current time are handed to the repository; a null result is reported as
        // a miss.
        ApiBeanResponse response = DataRepository.getInstance().loadCachedResponse(cacheKey, System.currentTimeMillis());
        // Filtering is done only on valid responses and removes entries in place through the
        // iterator, so the list returned by getImgList must support removal.
        if (filter != null && response != null && response.isValid()) {
            ApiBeanResponse.ApiBeanData apiBeanData = response.getData();
            if (apiBeanData != null) {
                Iterator<ImgEntity> iterator = apiBeanData.getImgList().iterator();
                while (iterator.hasNext()) {
                    ImgEntity imgEntity = iterator.next();
                    if (!filter.accept(imgEntity)) {
                        iterator.remove();
                    }
                }
            }
        }
        return response;
    }

    protected void deliverCache(ApiBeanResponse bean) {
        if (listener != null) {
            // A filter that removes every image still yields a hit when the response stays valid.
            if (bean != null && bean.isValid()) {
                listener.onCacheHit(bean);
            } else {
                listener.onCacheMiss();
            }
        }
    }

    @Override
    protected ApiBeanResponse doInBackground(String... strings) {
        return loadCachedBean(strings);
    }

    @Override
    protected void onPostExecute(ApiBeanResponse apiBeanResponse) {
        deliverCache(apiBeanResponse);
    }

    interface CacheCallback {
        void onCacheMiss();

        void onCacheHit(ApiBeanResponse bean);
    }
}
