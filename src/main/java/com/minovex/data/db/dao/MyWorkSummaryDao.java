/*
 * Declares a read returning id, artifact, quotes, state and progress of mywork_imgs rows whose id
 * is in the given array.
 */
package com.minovex.data.db.dao;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import com.minovex.data.db.entities.ArtifactEntity;

import java.util.List;

@Dao
public interface MyWorkSummaryDao {
    @Transaction
    @Query("select id, artifact, quotes, state ,progress from mywork_imgs where id in (:ids)")
    List<ArtifactEntity> getSummariesByIds(String[] ids);
}
