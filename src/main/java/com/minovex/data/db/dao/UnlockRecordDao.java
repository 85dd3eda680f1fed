/*
 * Declares the unlock_record access: replacing inserts of one record or a batch, a lookup by a set
 * of picture ids, and a read of every record with the most recently updated first.
 */
package com.minovex.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.minovex.data.db.entities.UnlockRecordEntity;

import java.util.List;

/**
 * The pictures the user has unlocked (unlock_record).
 */
@Dao
public interface UnlockRecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<UnlockRecordEntity> records);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(UnlockRecordEntity record);

    @Query("select * from unlock_record where img_id in (:imgIds)")
    List<UnlockRecordEntity> getByIds(String[] imgIds);

    @Query("select * from unlock_record order by update_time desc")
    List<UnlockRecordEntity> getAll();
}
