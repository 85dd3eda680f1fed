/*
 * Gson target for a named picture list; the fields are filled by reflection and read only through
 * getters.
 */
package com.minovex.restful.bean;

import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

/**
 * A named list of pictures (a bonus pack or a cached library list):
 * {"status":{...},"data":{"name":"...","imgs":[...]}}.
 */
public class ApiBeanResponse {
    private ResponseStatus status;
    private ApiBeanData data;

    public ApiBeanData getData() {
        return data;
    }

    /**
     * True only when the status is success and both data and its picture list are present, so
     * after it callers can read getData().getImgList() without a null check.
     */
    public boolean isValid() {
        return status != null && status.isSuccess() && data != null && data.imgs != null;
    }

    public static class ApiBeanData {
        private String name;
        private List<ImgEntity> imgs;

        public String getName() {
            return name;
        }

        /**
         * getImages and getImgList return the same list.
         */
        public List<ImgEntity> getImages() {
            return imgs;
        }

        public List<ImgEntity> getImgList() {
            return imgs;
        }
    }
}
