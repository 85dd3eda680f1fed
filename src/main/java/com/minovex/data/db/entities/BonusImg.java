/*
 * Room entity for bonus_imgs keyed by picture id, carrying one long sort value that two pairs of
 * accessors read and write.
 */
package com.minovex.data.db.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A picture of the user's bonus list (row of bonus_imgs). sort orders the list, larger first;
 * sortIndex is the same column as the pack order the cloud sends.
 */
@Entity(tableName = "bonus_imgs")
public class BonusImg {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "img_id")
    private String imgId = "";
    private long sort;

    @NonNull
    public String getImgId() {
        return imgId;
    }

    public void setImgId(@NonNull String imgId) {
        this.imgId = imgId;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public int getSortIndex() {
        // Narrows the long to int, so values outside the int range wrap: a sort of 4294967297
        // (2^32 + 1) reads back as 1.
        return (int) sort;
    }

    public void setSortIndex(int sortIndex) {
        this.sort = sortIndex;
    }
}
