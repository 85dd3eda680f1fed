/*
 * Room entity for img_classify keyed by the category name, with the source id in column source_id.
 */
package com.minovex.data.db.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A category the user owns, by name (row of img_classify), kept in step with the cloud account.
 * sourceId names where it came from; empty for categories restored from the cloud.
 */
@Entity(tableName = "img_classify")
public class CategoryEntity2 {
    @PrimaryKey
    @NonNull
    private String name = "";
    @ColumnInfo(name = "source_id")
    private String sourceId = "";

    @NonNull
    public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
