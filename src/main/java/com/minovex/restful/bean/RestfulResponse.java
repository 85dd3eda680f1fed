/*
 * Gson target for one page of a category's pictures; callers check isValid before reading data.
 */
package com.minovex.restful.bean;

import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

/**
 * One page of a category's pictures: {"status":{...},"data":{"imgs":[...],"testPaints":[...]}}.
 */
public class RestfulResponse {
    private ResponseStatus status;
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * A page is usable when the status is success and the data carries a picture list.
     */
    public boolean isValid() {
        return status != null && status.isSuccess() && data != null && data.imgs != null;
    }

    public static class Data {
        private List<ImgEntity> imgs;
        /**
         * Not part of isValid, so it can be null on a valid page.
         */
        private List<ImgEntity> testPaints;

        public List<ImgEntity> getImgs() {
            return imgs;
        }

        /**
         * Returns the same list as getImgs.
         */
        public List<ImgEntity> getImageList() {
            return imgs;
        }

        public List<ImgEntity> getTestPaints() {
            return testPaints;
        }
    }
}
