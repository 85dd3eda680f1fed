/*
 * Gson target for the update check.
 */
package com.minovex.restful.bean;

/**
 * App update check: {"status":{...},"data":{"update":true,"updateInfo":"text shown"}}.
 */
public class UpdateResp {
    private ResponseStatus status;
    private Data data;

    public boolean hasUpdate() {
        // False on a failed status or missing data; an update flag left out of the JSON parses as
        // false.
        return status != null && status.isSuccess() && data != null && data.update;
    }

    /**
     * Returns the whole data object; its getUpdateInfo holds the text.
     */
    public Data getUpdateInfo() {
        return data;
    }

    public static class Data {
        private boolean update;
        private String updateInfo;

        public String getUpdateInfo() {
            return updateInfo;
        }
    }
}
