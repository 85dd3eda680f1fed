/*
 * Gson target for one owned bonus picture: its id, access value, pdf and png paths, region and
 * type strings, and sortIndex.
 */
package com.minovex.restful.bean.cloud;

/**
 * A bonus picture the account owns, with its place in the bonus list.
 */
public class PackInfo {
    private PackImageInfo imageInfo;
    /**
     * A primitive, so a missing sortIndex parses as 0.
     */
    private int sortIndex;

    public PackImageInfo getImageInfo() {
        return imageInfo;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public static class PackImageInfo {
        private String id;
        /**
         * Kept as the raw number the server sends.
         */
        private int access;
        private String pdf;
        private String png;
        private String region;
        private String type;

        public String getId() {
            return id;
        }

        public int getAccess() {
            return access;
        }

        public String getPdf() {
            return pdf;
        }

        public String getPng() {
            return png;
        }

        public String getRegion() {
            return region;
        }

        public String getType() {
            return type;
        }
    }
}
