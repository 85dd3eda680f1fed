package com.minovex.net.retrofit;

import com.minovex.net.retrofit.entity.BaseResponse;

import io.reactivex.b.h;
import io.reactivex.m;
import io.reactivex.r;
import io.reactivex.s;

public class RxTransformers {

    /**
     * Strips the BaseResponse envelope so subscribers receive only data, and applies the same
     * scheduler switch as schedulers().
     */
    public static <T> s<BaseResponse<T>, T> unwrapData() {
        return upstream -> unwrapObservable(upstream);
    }

    private static Object extractData(BaseResponse response) throws Exception {
        return response.data;
    }

    private static r unwrapObservable(final m upstream) {
        return upstream
                .map((h<BaseResponse, Object>) response -> extractData(response))
                .subscribeOn(io.reactivex.e.a_2.b())
                .observeOn(io.reactivex.a.b.a_2.a());
    }

    private static r applySchedulers(final m upstream) {
        return upstream
                .subscribeOn(io.reactivex.e.a_2.b())
                .observeOn(io.reactivex.a.b.a_2.a());
    }

    /**
     * Switches subscription and observation schedulers without changing the items.
     */
    public static <T> s<T, T> schedulers() {
        return upstream -> applySchedulers(upstream);
    }
}
