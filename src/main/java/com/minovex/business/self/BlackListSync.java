/*
 * Sends the version kept in Prefs under "black_version" to getBlacklist and mirrors the returned
 * list into the local black image table. A non-empty list is stored on an IO thread, and onSaved
 * then broadcasts the change. Every end of the chain, whether success, empty data or any error,
 * calls cancel(), which disposes the shared CompositeDisposable. RxJava disposes anything later
 * added to a disposed composite at once, so one instance serves one sync run.
 */
package com.minovex.business.self;

import com.minovex.cloud.user.CloudUserHelper;
import com.minovex.data.db.entities.BlackImgEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.Prefs;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.entity.BaseResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class BlackListSync {
    /**
     * Holds both the fetch and the save subscription, so cancel() ends whichever one is still
     * running.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public void sync() {
        String blackVersion = Prefs.getString("black_version");
        disposables.add(
                ApiService.service.getBlacklist(blackVersion)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onResponse, this::onFetchError));
    }

    /**
     * Null data, a null list or an empty list all end the run without touching the database or the
     * stored version.
     */
    private void onResponse(BaseResponse<BlackListData> response) throws Exception {
        if (response.data == null
                || response.data.getBlacklist() == null
                || response.data.getBlacklist().isEmpty()) {
            cancel();
        } else {
            updateBlackList(response.data);
        }
    }

    private void onFetchError(Throwable e) throws Exception {
        cancel();
    }

    private void updateBlackList(BlackListData response) {
        disposables.add(io.reactivex.Observable.just(response)
                .map(data -> storeBlackList(response, data))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSaved, this::onSaveError));
    }

    /**
     * Runs on the IO thread through map, and both arguments are the same object. The version is
     * written before the database, so if insert or delete throws, onSaveError ends the run with
     * the new version already stored. Null entries are skipped. Entries whose isShow() is false
     * are inserted, and the ids of those whose isShow() is true are deleted; the delete result is
     * returned, and onSaved ignores it.
     */
    private static Integer storeBlackList(BlackListData origin, BlackListData data)
            throws Exception {
        // 保存版本号
        Prefs.putString("black_version", String.valueOf(data.getTimestamp()));

        List<BlackImgEntity> okList = new ArrayList<>();
        List<String> needDelIds = new ArrayList<>();
        for (BlackImgEntity imgEntity : origin.getBlacklist()) {
            if (imgEntity == null) {
                continue;
            }
            if (imgEntity.isShow()) {
                needDelIds.add(imgEntity.getId());
            } else {
                okList.add(imgEntity);
            }
        }

        DataRepository.getInstance().getDatabase().getBlackImgDao().insert(okList);
        return DataRepository.getInstance().getDatabase().getBlackImgDao().delete(needDelIds.toArray(new String[needDelIds.size()]));
    }

    private void onSaved(Integer integer) throws Exception {
        CloudUserHelper.broadcastBlackListChanged();
        cancel();
    }

    private void onSaveError(Throwable throwable) throws Exception {
        cancel();
    }

    private void cancel() {
        disposables.dispose();
    }
}
