package com.minovex.data.db.dao;

import androidx.room.Dao;

import com.minovex.data.db.entities.ProgressEntity;

import java.util.List;

/**
 * The last picture opened in each list (user_progress_cache: the record's key and the record as
 * JSON).
 */
@Dao
public interface ProgressDao {
    /**
     * Replaces the record kept under the same key.
     */
    void insert(ProgressEntity entity);

    /**
     * Every record, newest first.
     */
    List<ProgressEntity> getAll();
}
