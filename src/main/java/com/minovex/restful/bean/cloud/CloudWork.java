/*
 * Gson target for one cloud work. The info block names the picture with its category list and
 * colour and size type strings; the rest records how it was coloured.
 */
package com.minovex.restful.bean.cloud;

/**
 * A work saved in the cloud: which picture, how it was coloured (colour index per region), its
 * kind and when it was made (server seconds).
 */
public class CloudWork {
    private CloudWorkInfo info;
    /**
     * One entry per region, read in the order the server sends them.
     */
    private int[] colorIndexes;
    private int type;
    private String name;
    private long createTime;

    public CloudWorkInfo getInfo() {
        return info;
    }

    public int[] getColorIndexes() {
        return colorIndexes;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * The picture part of a work; all its strings are kept exactly as the server sends them.
     */
    public static class CloudWorkInfo {
        private String id;
        private String[] categories;
        private String colorType;
        private String sizeType;

        public String getId() {
            return id;
        }

        public String[] getCategories() {
            return categories;
        }

        public String getColorType() {
            return colorType;
        }

        public String getSizeType() {
            return sizeType;
        }
    }
}
