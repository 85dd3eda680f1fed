/*
 * Declares Room access to update_imgs: a batch insert that replaces rows clashing on a key, and a
 * lookup of the rows for one picture id.
 */
package com.minovex.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.minovex.data.db.entities.UpdateImgEntity;

import java.util.List;

/**
 * Pictures whose resources the server replaced (update_imgs).
 */
@Dao
public interface UpdateImgDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<UpdateImgEntity> entities);

    @Query("select * from update_imgs where img_id = :imgId")
    List<UpdateImgEntity> getById(String imgId);
}
