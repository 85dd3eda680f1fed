/*
 * Declares the database operations for library categories, their picture links, the user's own
 * category names and the bonus list. Inserts replace conflicting rows, and queries return lists in
 * a fixed order. replaceAll and deleteRefs carry no query annotation; their steps live in the
 * implementing class.
 */
package com.minovex.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.minovex.data.db.entities.BonusImg;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.CategoryEntity2;
import com.minovex.data.db.entities.ImgCategoryRef;
import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

/**
 * Library categories (color_category), which pictures are in them (cate_img_relation), the
 * categories the user owns (img_classify) and the bonus list (bonus_imgs).
 */
@Dao
public interface CategoryDao {
    /**
     * The quoted `order` is needed because order is an SQL keyword; rows with equal order come
     * back in no fixed sequence.
     */
    @Query("select * from color_category order by `order` asc")
    List<CategoryEntity> queryAll();

    /**
     * Replaces the stored list: rows not in categories are removed.
     */
    void replaceAll(List<CategoryEntity> categories);

    /**
     * One page of a category's pictures, newest first: limit rows from row offset.
     */
    @Query("select color_imgs.* from color_imgs inner join cate_img_relation on color_imgs.id = cate_img_relation.img_id where cate_img_relation.category_id = :categoryId order by color_imgs.publish desc, color_imgs.id asc limit :limit offset :offset")
    List<ImgEntity> queryImgs(String categoryId, int limit, int offset);

    /**
     * Deletes the pairs (imgIds[i], categoryIds[i]); the arrays must have the same length.
     */
    void deleteRefs(String[] imgIds, String[] categoryIds);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRefs(List<ImgCategoryRef> refs);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCategories(List<CategoryEntity2> categories);

    @Query("select name from img_classify")
    List<String> getCategoryNames();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBonusImgs(List<BonusImg> bonusImgs);

    /**
     * Highest sort value first; bonus rows with equal sort have no fixed order between them.
     */
    @Query("select * from bonus_imgs order by sort desc")
    List<BonusImg> getBonusImgs();
}
