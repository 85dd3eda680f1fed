/*
 * Fetches newly published picture resources and stores them locally. checkUpdate sends the last
 * saved version string to the server on an io thread. A response with a non-empty resource list
 * goes to saveResources, which in a second io task saves the response timestamp as the new version
 * and inserts the list into the database. Empty responses, errors, a finished save and a failed
 * save all end by disposing the shared CompositeDisposable.
 */
package com.minovex.business.color.draw.update;

import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.Prefs;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.entity.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 资源更新器
 */
public class ResourceUpdater {
    /**
     * Prefs key for the timestamp of the last saved update; it is sent as the version on the next
     * check.
     */
    private static final String KEY_PREF = "update_resource_version";
    /**
     * Holds both the request subscription and the save subscription, and disposing it ends both. A
     * disposed CompositeDisposable also disposes anything added afterwards, so one instance covers
     * one update cycle.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * 检测并更新新的图片
     */
    public void checkUpdate() {
        disposables.add(ApiService.service.getResourceUpdate(Prefs.getString(KEY_PREF))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResponse, this::handleError));
    }

    /**
     * 处理正常返回的
     */
    private void handleResponse(BaseResponse<UpdateImgListData> response) throws Exception {
        // Null data, a null list and an empty list all count as nothing new.
        if (response.data == null
                || response.data.getResourceList() == null
                || response.data.getResourceList().isEmpty()
        ) {
            disposeAll();
        } else {
            saveResources(response.data);
        }
    }

    /**
     * 处理错误
     */
    private void handleError(Throwable throwable) throws Exception {
        disposeAll();
    }

    private void saveResources(UpdateImgListData data) {
        disposables.add(Observable.just(data)
                .map(s -> applyResourceList(data, s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSaved, this::onSaveError));
    }

    /**
     * data and s are the same object, because saveResources wraps data with Observable.just. The
     * version is written before the insert. Returns 0 only so that map gets a non-null value,
     * which RxJava 2 requires. Any exception goes to onSaveError.
     */
    private static Integer applyResourceList(UpdateImgListData data, UpdateImgListData s) throws Exception {
        // 写入版本号
        Prefs.putString(KEY_PREF, String.valueOf(s.getTimestamp()));
        // 将图片list加入到数据库
        DataRepository.getInstance().getDatabase().updateImgDao().insert(data.getResourceList());
        return 0;
    }

    private void onSaved(Integer integer) throws Exception {
        // 更新完成
        disposeAll();
    }

    private void onSaveError(Throwable throwable) throws Exception {
        disposeAll();
    }

    private void disposeAll() {
        disposables.dispose();
    }
}
