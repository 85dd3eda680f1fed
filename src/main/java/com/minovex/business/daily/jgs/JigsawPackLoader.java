/*
 * Loads pages of jigsaw packs for one pack id off the main thread and delivers each page on the
 * main thread through LoadCallback. loadPage runs fetchPage on the io scheduler, and fetchPage
 * calls buildPackPage, which requests the page from the API, collects the returned beans and turns
 * each one into a BusinessJgsBean holding up to four image proxies. The loading flag lets only one
 * request run at a time. noMoreData and lastLoadedPage record how far paging has got, and dispose
 * cancels the request in flight.
 */
package com.minovex.business.daily.jgs;

import com.minovex.business.daily.vmutitype.entity.JigsawBean;
import com.minovex.business.daily.vmutitype.entity.JigsawPackList;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.common.share.Result;
import com.minovex.data.repository.DataRepository;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.entity.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class JigsawPackLoader {
    /**
     * Set once a successful page comes back with no packs, and never cleared in this class.
     */
    private boolean noMoreData;
    private boolean loading;
    /**
     * Stays -1 until a page with at least one pack arrives.
     */
    private int lastLoadedPage = -1;
    /**
     * Read when each request is built, so a change only affects later loadPage calls.
     */
    private int baseIndex;

    private final String packId;
    private final LoadCallback callback;
    private Disposable disposable;

    public JigsawPackLoader(String packId, LoadCallback loadCallback) {
        this.packId = packId;
        this.callback = loadCallback;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getLastPage() {
        return lastLoadedPage;
    }

    public void setBaseIndex(int baseIndex) {
        this.baseIndex = baseIndex;
    }

    /**
     * A call made while a request is in flight is dropped, not queued, so the caller must ask
     * again after the callback.
     */
    public void loadPage(final int pageIndex) {
        if (loading) {
            return;
        }
        loading = true;
        Observable.fromCallable(() -> fetchPage(pageIndex))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so dispose can cancel the background work.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Result result) {
                        handleResult(result);
                    }

                    // An empty result means the fetch failed: it reports hasData false and leaves
                    // the paging state alone. A successful page with zero packs sets noMoreData
                    // but is still reported with hasData true and an empty list.
                    private void handleResult(Result<PackPage> result) {
                        loading = false;
                        if (result.equals(Result.EMPTY)) {
                            callback.onResult(null, null, false);
                        } else {
                            if (!result.data.packs.isEmpty()) {
                                lastLoadedPage = pageIndex;
                            } else {
                                noMoreData = true;
                            }
                            callback.onResult(result.data.packs, result.data.name, true);
                        }
                    }

                    // Clears loading here too, so a failed request does not block later loadPage
                    // calls.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loading = false;
                        callback.onResult(null, null, false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Runs on the io thread and wraps a null from buildPackPage as an empty Result.
     */
    private Result fetchPage(int pageIndex) throws Exception {
        PackPage pack = buildPackPage(pageIndex);
        if (pack == null) {
            return Result.empty();
        }
        return new Result<>(pack);
    }

    public void dispose() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private PackPage buildPackPage(int pageIndex) {
        PackPage pack = new PackPage();
        // The page size is fixed at 10, and the start is baseIndex + pageIndex * 10. For example,
        // baseIndex 5 and pageIndex 2 request 10 items starting at 25.
        Observable<BaseResponse<JigsawPackList>> upstream = ApiService.service.getJigsawPacks(packId, baseIndex + pageIndex * 10, 10);
        List<JigsawBean> beans = new LinkedList<>();
        // A one-element array lets the anonymous observer set a flag that this method reads
        // afterwards.
        final boolean[] hasError = {false};
        upstream.subscribe(new Observer<BaseResponse<JigsawPackList>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<JigsawPackList> listBaseResponse) {
                // Responses without data are skipped. The name is overwritten by each response, so
                // the last one wins.
                if (listBaseResponse.data != null) {
                    beans.addAll(listBaseResponse.data.groupPaintBeans);
                    pack.name = listBaseResponse.data.name;
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hasError[0] = true;
            }

            @Override
            public void onComplete() {

            }
        });
        // Any error discards whatever beans were collected and yields null, which fetchPage turns
        // into an empty result.
        if (hasError[0]) {
            return null;
        }

        List<BusinessJgsBean> packs = new ArrayList<>(beans.size());
        for (JigsawBean bean : beans) {
            BusinessJgsBean packData = new BusinessJgsBean();
            // Work state is loaded for the bean's paint list before that list is turned into
            // proxies.
            DataRepository.getInstance().loadWorkState(bean.paintList);
            List<ImgEntityAccessProxy> paintEntitys = DataRepository.getInstance().toImgProxies(bean.paintList);
            packData.packId = bean.packId;
            // There are always four slots. With 6 images only the first 4 are kept; with 2 images,
            // slots 2 and 3 stay null.
            ImgEntityAccessProxy[] pieces = new ImgEntityAccessProxy[4];
            paintEntitys.subList(0, Math.min(pieces.length, paintEntitys.size())).toArray(pieces);
            packData.pieces = pieces;
            packs.add(packData);
        }

        pack.packs = packs;
        return pack;
    }

    /**
     * When hasData is false, both packs and packName are null.
     */
    public interface LoadCallback {
        void onResult(List<BusinessJgsBean> packs, String packName, boolean hasData);
    }

    private static final class PackPage {
        List<BusinessJgsBean> packs;
        String name;
    }
}
