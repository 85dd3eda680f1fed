/*
 * Declares the color_imgs access: replacing batch inserts, lookup by a set of ids, a count of the
 * rows with one id, and paged reads of pictures joined to bonus_imgs.
 */
package com.minovex.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

/**
 * The pictures known on this device (color_imgs).
 */
@Dao
public interface ImgDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ImgEntity> imgs);

    @Query("select * from color_imgs where id in (:ids)")
    List<ImgEntity> getByIds(String[] ids);

    /**
     * Returns how many color_imgs rows carry this id; zero means the id is not stored.
     */
    @Query("select count(0) from color_imgs where id = :id")
    int countById(String id);

    /**
     * The bonus list's pictures, highest sort first, without the ids in excludeIds: limit rows
     * from row offset.
     */
    @Query("select color_imgs.* from color_imgs inner join bonus_imgs on color_imgs.id = bonus_imgs.img_id where color_imgs.id not in (:excludeIds) order by bonus_imgs.sort desc limit :limit offset :offset")
    List<ImgEntity> queryBonusImgs(String[] excludeIds, int limit, int offset);
}
