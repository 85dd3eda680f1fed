/*
 * Room maps the entity to update_imgs with one row per picture id, keyed on the img_id column, and
 * it holds one long time per picture.
 */
package com.minovex.data.db.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A picture whose resources the server has replaced (row of update_imgs), with the server's time
 * of the change; an item of the resource update list.
 */
@Entity(tableName = "update_imgs")
public class UpdateImgEntity {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "img_id")
    private String imgId = "";
    private long uTime;

    @NonNull
    public String getImgId() {
        return imgId;
    }

    public void setImgId(@NonNull String imgId) {
        this.imgId = imgId;
    }

    public long getUTime() {
        return uTime;
    }

    public void setUTime(long uTime) {
        this.uTime = uTime;
    }
}
