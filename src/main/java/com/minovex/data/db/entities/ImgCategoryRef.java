/*
 * Room entity for cate_img_relation linking one picture id to one category id. The key spans both
 * columns, so a picture can sit in many categories and a category can hold many pictures, but the
 * same pair stored twice collides.
 */
package com.minovex.data.db.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * Says that a picture is in a category (row of cate_img_relation); one row per pair.
 */
@Entity(tableName = "cate_img_relation", primaryKeys = {"img_id", "category_id"})
public class ImgCategoryRef {
    // Empty defaults keep both key columns non-null before the setters run.
    @NonNull
    @ColumnInfo(name = "img_id")
    private String imgId = "";
    @NonNull
    @ColumnInfo(name = "category_id")
    private String categoryId = "";

    @NonNull
    public String getImgId() {
        return imgId;
    }

    public void setImgId(@NonNull String imgId) {
        this.imgId = imgId;
    }

    @NonNull
    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(@NonNull String categoryId) {
        this.categoryId = categoryId;
    }
}
