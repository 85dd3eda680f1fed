/*
 * Room maps each field to the snake_case column named in its @ColumnInfo, so renaming a Java field
 * leaves the stored column unchanged. All values are set through plain setters with no checks; the
 * numbers are 0 and relateBusinessId is null until they are set.
 */
package com.minovex.data.db.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A downloaded answer kept on disk (row of pl_cache): the URL it came from, the business it
 * belongs to, the file that holds it with its MD5 and length, and when it was stored and expires
 * (milliseconds).
 */
@Entity(tableName = "pl_cache")
public class PlCacheEntity {
    /**
     * url is the primary key, so the table holds at most one row per URL; it starts as "" because
     * the non-null key needs a value before setUrl.
     */
    @PrimaryKey
    @NonNull
    private String url = "";
    /**
     * The column is relate_business_type, not the field name.
     */
    @ColumnInfo(name = "relate_business_type")
    private int relateBusinessType;
    @ColumnInfo(name = "relate_business_id")
    private String relateBusinessId;
    /**
     * Both the file name and its MD5 are non-null and start as "", so a row stored before they are
     * set carries empty strings rather than null.
     */
    @NonNull
    @ColumnInfo(name = "cache_file_name")
    private String cacheFileName = "";
    @NonNull
    @ColumnInfo(name = "cache_file_md5")
    private String cacheFileMd5 = "";
    /**
     * Is 0 until setCacheFileLength is called.
     */
    @ColumnInfo(name = "cache_file_length")
    private long cacheFileLength;
    @ColumnInfo(name = "update_time")
    private long updateTime;
    /**
     * Neither time is checked against the other here; the values stored are the ones the caller
     * sets.
     */
    @ColumnInfo(name = "expire_time")
    private long expireTime;

    @NonNull
    public String getUrl() {
        return url;
    }

    public void setUrl(@NonNull String url) {
        this.url = url;
    }

    public int getRelateBusinessType() {
        return relateBusinessType;
    }

    public void setRelateBusinessType(int relateBusinessType) {
        this.relateBusinessType = relateBusinessType;
    }

    public String getRelateBusinessId() {
        return relateBusinessId;
    }

    public void setRelateBusinessId(String relateBusinessId) {
        this.relateBusinessId = relateBusinessId;
    }

    @NonNull
    public String getCacheFileName() {
        return cacheFileName;
    }

    public void setCacheFileName(@NonNull String cacheFileName) {
        this.cacheFileName = cacheFileName;
    }

    @NonNull
    public String getCacheFileMd5() {
        return cacheFileMd5;
    }

    public void setCacheFileMd5(@NonNull String cacheFileMd5) {
        this.cacheFileMd5 = cacheFileMd5;
    }

    public long getCacheFileLength() {
        return cacheFileLength;
    }

    public void setCacheFileLength(long cacheFileLength) {
        this.cacheFileLength = cacheFileLength;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
