/*
 * Declares the color_index access: replacing inserts of a batch of rows, and reading or deleting
 * every row that shares one img_id, so one picture's rows are handled together.
 */
package com.minovex.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.minovex.data.db.entities.ColorIndexEntity;

import java.util.List;

@Dao
public interface ColorIndexDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<ColorIndexEntity> entities);

    @Query("select * from color_index where img_id = :imgId")
    List<ColorIndexEntity> getByImgId(String imgId);

    @Query("delete from color_index where img_id = :imgId")
    void deleteByImgId(String imgId);
}
