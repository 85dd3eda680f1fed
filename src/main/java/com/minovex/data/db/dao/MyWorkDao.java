/*
 * Declares the access to mywork_imgs: replacing inserts of one or many works, deletes that return
 * the number of removed rows, reads by id or by sets of ids, and counts of the rows whose state is
 * 2.
 */
package com.minovex.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.minovex.data.db.entities.MyWorkEntity;

import java.util.List;

/**
 * The user's works in mywork_imgs; MyWorkDaoImpl holds the statements.
 */
@Dao
public interface MyWorkDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<MyWorkEntity> entityList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MyWorkEntity entity);

    /**
     * The where 1=1 matches every row, so all works are removed.
     */
    @Query("delete from mywork_imgs where 1=1")
    int deleteAll();

    @Query("delete from mywork_imgs where id=?")
    int deleteById(String imgId);

    /**
     * Every work whose id is not in ids, most recently modified first.
     */
    @Transaction
    @Query("select * from mywork_imgs  where id not in (:ids) order by lastModified desc")
    List<MyWorkEntity> getNotInIds(String[] ids);

    @Transaction
    @Query("select * from mywork_imgs")
    List<MyWorkEntity> getAll();

    @Transaction
    @Query("select * from mywork_imgs where id=?")
    List<MyWorkEntity> getById(String id);

    @Transaction
    @Query("select * from mywork_imgs where id in (:ids)")
    List<MyWorkEntity> getByIds(String[] ids);

    @Transaction
    @Query("select count(0) from mywork_imgs where state = 2")
    int countFinished();

    /**
     * The range is half-open: a row with lastModified equal to begin is counted, and one equal to
     * end is not.
     */
    @Query("select count(0) from mywork_imgs where state = 2 and lastModified >= ? and lastModified < ?")
    int countFinishedBetween(long begin, long end);

    @Query("select 1 from mywork_imgs where id=? limit 1")
    int existsById(String id);
}
