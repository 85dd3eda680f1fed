/*
 * A plain object with no Room annotations, kept as JSON under the key that getKey builds. getKey
 * uses the first non-empty of packId, categoryId and id as the owner, so two records of the same
 * type and owner get the same key. The extra setters write the same fields as setType, setTime and
 * setImgId.
 */
package com.minovex.data.db.entities;

import android.text.TextUtils;

/**
 * Where the user last opened a picture in one list, so the list can come back to it: the kind
 * of list (type: 1 bonus, 2 news category, 3 other category, 4 library, 5 daily, 10 pack or
 * jigsaw), the list's own id (pack, category or id), the picture and the time. One record is kept
 * per list (see getKey); it is stored in user_progress_cache as JSON under that key. Callers name
 * the same fields differently: progressType is type, timestamp and updateTime are time, imageId
 * and paintId are imgId.
 */
public class ProgressEntity {
    /**
     * Last in the key's order of owners and only used there when packId and categoryId are empty;
     * LocalDataManager also reads it as the picture of a pack record whose imgId is empty.
     */
    private String id;
    private int type;
    private long time;
    private String imgId;
    private String packId;
    private String categoryId;
    private String data;

    /**
     * The row key: the type, then the pack, category or id when one is set, e.g. "10_pack1" or
     * "5".
     */
    public String getKey() {
        // TextUtils.isEmpty treats null and "" alike, e.g. type 3, packId null, categoryId "c7",
        // id "x" gives "3_c7", because the category wins over id.
        String owner = !TextUtils.isEmpty(packId) ? packId
                : !TextUtils.isEmpty(categoryId) ? categoryId : id;
        // With no owner at all the key is the type alone, so every such record of one type shares
        // a single key.
        return TextUtils.isEmpty(owner) ? String.valueOf(type) : type + "_" + owner;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setProgressType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimestamp(long timestamp) {
        this.time = timestamp;
    }

    public void setUpdateTime(long updateTime) {
        this.time = updateTime;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public void setImageId(String imageId) {
        this.imgId = imageId;
    }

    public void setPaintId(String paintId) {
        this.imgId = paintId;
    }

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
