/*
 * Singleton that fetches the daily page data ahead of time and shares it with listeners.
 * preloadData zips the first page of special topics with the image list of the first stored
 * category, and mergeResponse puts those images into a header entry at the front of the topic
 * list. The merged bean is kept for getPreloadData, and every registered LoadCompleteListener is
 * told of success. On failure, listeners get false and the held data stays as it was. mLoading is
 * true from the start of preloadData until either outcome is notified.
 */
package com.minovex.business.daily.vmutitype;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.business.color.draw.ImageResource.cache.ImageCachePreloader;
import com.minovex.business.daily.vmutitype.entity.DailyListMultiBean;
import com.minovex.business.daily.vmutitype.entity.DailyTypeDetailBean;
import com.minovex.business.daily.vmutitype.home.item.OldDailyItem;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.HintsCallback;
import com.minovex.net.retrofit.entity.BaseResponse;
import com.minovex.restful.bean.RestfulResponse;
import com.minovex.restful.net.RestfulParser;
import com.minovex.restful.net.RestfulRequestBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;

public enum DailyPreloadHelper {
    INSTANCE;

    /**
     * Page size of the special-topics request, which is fetched from offset 0.
     */
    public static final int PAGE_LIMIT = 20;
    /**
     * Null until a preload succeeds; replaced on each later success.
     */
    private DailyListMultiBean data;

    private boolean mLoading;

    /**
     * Copy-on-write, so a listener may add or remove observers inside loadComplete while the list
     * is being iterated.
     */
    private List<LoadCompleteListener> mList = new CopyOnWriteArrayList<>();

    public void preloadData() {
        mLoading = true;
        // zip emits once both sources have emitted; the blocking work runs on the io scheduler and
        // the callbacks run on the main thread.
        Observable.zip(ApiService.service.getSpecialTopics(0, PAGE_LIMIT), fetchImageList(),
                (dailyList, imgList) -> mergeResponse(dailyList, imgList))
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new HintsCallback() {
                  @Override
                  public void onNext(Object o) {
                      handleData((DailyListMultiBean) o);
                  }

                  public void handleData(DailyListMultiBean list) {
                      data = list; //融合后的数据
                      notifyLoadComplete(true);
                  }

                  @Override
                  protected void onFailure(String errorMsg) {
                      super.onFailure(errorMsg);
                      // A failed run still ends the loading state and reports false.
                      notifyLoadComplete(false);
                  }
              });
    }

    /**
     * Mutates result.data in place: the images become the header list of a new entry of type -10
     * at index 0.
     */
    private static DailyListMultiBean mergeResponse(BaseResponse<DailyListMultiBean> result, List<ImgEntity> categoryList) throws Exception {

        DailyTypeDetailBean newBean = new DailyTypeDetailBean();
        newBean.setDailyHeaderList(categoryList);
        newBean.setType(-10);
        result.data.specialTopicList.add(0, newBean); //硬编码至最前
        return result.data;
    }

    // Loads the images of the first category.
    private Observable<List<ImgEntity>> fetchImageList() {
        // Wrapping the work in just and flatMap defers the database query and HTTP call until
        // subscription, so they run on the io scheduler instead of the caller's thread.
        return Observable.just("")
                .flatMap(s -> requestImageList(s));
    }

    private static Observable requestImageList(String ignore) throws Exception {
        // Blocking; with no stored categories, get(0) throws and the whole zip fails.
        List<CategoryEntity> categories = DataRepository.getInstance().getDatabase().categoryDao().queryAll();
        CategoryEntity category = categories.get(0);
        Request request = RestfulRequestBuilder.build(DataRepository.BASE_URL,
                category.getId(), OldDailyItem.pageSize, 0, false, false, 0);
        // Executed synchronously through the Firebase wrapper, which records the call's network
        // metrics.
        Response response = FirebasePerfOkHttpClient.execute(DataRepository.getInstance().getHttpClient().newCall(request));
        RestfulResponse result = RestfulParser.parse(response, RestfulResponse.class,
                new RestfulParser.ParseCallback());
        // Image cache preloading runs before the list is handed to the zip.
        ImageCachePreloader.preload(result);
        return Observable.just(result.getData().getImageList());
    }

    public boolean isLoading() {
        return mLoading;
    }

    public DailyListMultiBean getPreloadData() {
        return data;
    }

    private void notifyLoadComplete(boolean loadSuccess) {
        // Cleared before the callbacks, so a listener that checks isLoading sees false.
        mLoading = false;
        for (LoadCompleteListener listener : mList) {
            if (listener != null) {
                listener.loadComplete(loadSuccess);
            }
        }
    }

    public void addObserver(LoadCompleteListener listener) {
        // Null and already registered listeners are ignored, so each listener is notified once per
        // run.
        if (listener != null && !mList.contains(listener)) {
            mList.add(listener);
        }
    }
    public void removeObserver(LoadCompleteListener listener) {
        if (listener != null) {
            mList.remove(listener);
        }
    }
}
