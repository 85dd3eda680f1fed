/*
 * Room entity for color_index keyed by picture id, holding the colour order as one string column.
 */
package com.minovex.data.db.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The colour order the user chose for a picture (row of color_index): the indexes as a JSON
 * array, e.g. "[3,1,2]".
 */
@Entity(tableName = "color_index")
public class ColorIndexEntity {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "img_id")
    private String imgId = "";
    @ColumnInfo(name = "color_index")
    private String colorIndex;

    @NonNull
    public String getImgId() {
        return imgId;
    }

    public void setImgId(@NonNull String imgId) {
        this.imgId = imgId;
    }

    public String getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(String colorIndex) {
        this.colorIndex = colorIndex;
    }

    /**
     * Writes the same field as setColorIndex. The string is stored as given, with no check that it
     * is a valid JSON array.
     */
    public void setColorIndexes(String colorIndexes) {
        this.colorIndex = colorIndexes;
    }
}
