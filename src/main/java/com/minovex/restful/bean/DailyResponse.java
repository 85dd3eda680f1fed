/*
 * Gson target for the daily picture answer.
 */
package com.minovex.restful.bean;

import com.minovex.data.db.entities.ImgEntity;

/**
 * Today's picture: {"status":{...},"data":{"image":{...}}}.
 */
public class DailyResponse {
    private ResponseStatus status;
    private Data data;

    /**
     * Checks status and data but not the image, so getData().getImage() can still be null.
     */
    public boolean isSuccess() {
        return status != null && status.isSuccess() && data != null;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private ImgEntity image;

        public ImgEntity getImage() {
            return image;
        }
    }
}
