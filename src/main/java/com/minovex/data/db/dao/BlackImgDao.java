/*
 * Declares the database operations on the picture blacklist: a batch insert that replaces a
 * conflicting row, a read of every row, and a delete of rows by a set of picture ids.
 */
package com.minovex.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.minovex.data.db.entities.BlackImgEntity;

import java.util.List;

/**
 * The server's picture blacklist (black_imgs).
 */
@Dao
public interface BlackImgDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<BlackImgEntity> entities);

    @Query("select * from black_imgs")
    List<BlackImgEntity> getAll();

    /**
     * Returns how many rows were removed.
     */
    @Query("delete from black_imgs where img_id in (:ids)")
    int delete(String[] ids);
}
