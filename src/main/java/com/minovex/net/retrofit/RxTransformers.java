/*
 * Supplies ObservableTransformers for use with compose(). One replaces each BaseResponse with its
 * data field, and both subscribe on the IO scheduler and deliver results on the Android main
 * thread.
 */
package com.minovex.net.retrofit;

import com.minovex.net.retrofit.entity.BaseResponse;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class RxTransformers {

    public static <T> ObservableTransformer<BaseResponse<T>, T> unwrapData() {
        return upstream -> unwrapObservable(upstream);
    }

    private static Object extractData(BaseResponse response) throws Exception {
        return response.data;
    }

    /**
     * Raw types let one helper serve every payload type; the unchecked conversion back to T
     * happens through unwrapData's signature.
     */
    private static ObservableSource unwrapObservable(final Observable upstream) {
        return upstream
                .map((Function<BaseResponse, Object>) response -> extractData(response))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private static ObservableSource applySchedulers(final Observable upstream) {
        return upstream
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Items pass through unchanged; only the threads they are produced and observed on change.
     */
    public static <T> ObservableTransformer<T, T> schedulers() {
        return upstream -> applySchedulers(upstream);
    }
}
