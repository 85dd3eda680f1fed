/*
 * Declares the operations on pl_cache: an insert, lookups by url and by expire_time, listings of
 * all rows, and a delete by url.
 */
package com.minovex.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.minovex.data.db.entities.PlCacheEntity;

import java.util.List;

@Dao
public interface PlCacheDao {

    /**
     * A row colliding with an existing one on a primary or unique key replaces it instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PlCacheEntity entity);

    @Transaction
    @Query("select * from pl_cache where url=:url")
    List<PlCacheEntity> getByUrl(String url);

    @Transaction
    @Query("select * from pl_cache")
    List<PlCacheEntity> getAll();

    @Transaction
    @Query("select * from pl_cache order by expire_time asc")
    List<PlCacheEntity> getAllOrderedByExpire();

    /**
     * Returns rows with expire_time strictly below time, earliest first; a row expiring exactly at
     * time is left out.
     */
    @Transaction
    @Query("select * from pl_cache where expire_time<:time order by expire_time asc")
    List<PlCacheEntity> getExpiredBefore(long time);

    @Query("delete from pl_cache where url=:url")
    void deleteByUrl(String url);

}
