/*
 * Room entity for black_imgs keyed by picture id, with a flag and a time per picture held in
 * columns named after their fields.
 */
package com.minovex.data.db.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A picture on the server's blacklist (row of black_imgs). show true means it was taken off the
 * list again; uTime is the server's time of the change.
 */
@Entity(tableName = "black_imgs")
public class BlackImgEntity {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "img_id")
    private String id = "";
    private boolean show;
    private long uTime;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public long getUTime() {
        return uTime;
    }

    public void setUTime(long uTime) {
        this.uTime = uTime;
    }
}
