/*
 * Gson target for the banner list.
 */
package com.minovex.restful.bean.banner;

import com.minovex.restful.bean.ResponseStatus;

/**
 * {"status":{...},"data":{"banners":[...]}}.
 */
public class BannerResp {
    private ResponseStatus status;
    private Data data;

    public boolean isSuccess() {
        return status != null && status.isSuccess();
    }

    /**
     * Independent of isSuccess: true when data, the array or every entry is missing. Callers check
     * both before reading getBanners.
     */
    public boolean isEmpty() {
        return data == null || data.banners == null || data.banners.length == 0;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private BannerBean[] banners;

        public BannerBean[] getBanners() {
            return banners;
        }
    }
}
