/*
 * Carries out the category operations against a Room database. The constructor builds one
 * insertion adapter per table and two shared statements, and every call reuses them. Each write
 * method opens its own transaction, commits only after all its statements succeed, and returns
 * shared statements in finally blocks. Reads map cursor rows into entities by column name, except
 * picture pages, which go through ImgEntityColumns.readAll, and category names, which are read by
 * position.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.entities.BonusImg;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.CategoryEntity2;
import com.minovex.data.db.entities.ImgCategoryRef;
import com.minovex.data.db.entities.ImgEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CategoryDao_Impl implements CategoryDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<CategoryEntity> __insertionAdapterOfCategoryEntity;
    private final EntityInsertionAdapter<ImgCategoryRef> __insertionAdapterOfImgCategoryRef;
    private final EntityInsertionAdapter<CategoryEntity2> __insertionAdapterOfCategoryEntity2;
    private final EntityInsertionAdapter<BonusImg> __insertionAdapterOfBonusImg;
    /**
     * Reused delete with two parameters, rebound for each pair in deleteRefs and handed back after
     * the loop.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteRef;
    /**
     * Empties color_category; only replaceAll uses it, as the first step of its transaction.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllCategories;

    public CategoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCategoryEntity = new EntityInsertionAdapter<CategoryEntity>(__db) {
            @Override
            public String createQuery() {
                // `key` and `order` are quoted since both are SQL keywords; the splitKey field is
                // written to origin_id, and queryAll reads it back from there.
                return "INSERT OR REPLACE INTO `color_category`(`id`,`key`,`name`,`type`,`tag`,`order`,`hidden`,`alias`,`split_flag`,`origin_id`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CategoryEntity value) {
                DaoBinds.bindString(stmt, 1, value.getId());
                DaoBinds.bindString(stmt, 2, value.getKey());
                DaoBinds.bindString(stmt, 3, value.getName());
                DaoBinds.bindString(stmt, 4, value.getType());
                DaoBinds.bindString(stmt, 5, value.getTag());
                stmt.bindLong(6, value.getOrder());
                // hidden is stored as 1 or 0 and read back as true for any non-zero value.
                stmt.bindLong(7, value.isHidden() ? 1 : 0);
                // A null alias is stored as an empty string, so after a round trip queryAll gives
                // "" rather than null.
                DaoBinds.bindString(stmt, 8, value.getAlias() == null ? "" : value.getAlias());
                stmt.bindLong(9, value.getSplitFlag());
                DaoBinds.bindString(stmt, 10, value.getSplitKey());
            }
        };
        this.__insertionAdapterOfImgCategoryRef = new EntityInsertionAdapter<ImgCategoryRef>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `cate_img_relation`(`img_id`,`category_id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ImgCategoryRef value) {
                DaoBinds.bindString(stmt, 1, value.getImgId());
                DaoBinds.bindString(stmt, 2, value.getCategoryId());
            }
        };
        this.__insertionAdapterOfCategoryEntity2 = new EntityInsertionAdapter<CategoryEntity2>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `img_classify`(`name`,`source_id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CategoryEntity2 value) {
                DaoBinds.bindString(stmt, 1, value.getName());
                // A null source id is likewise stored as an empty string.
                DaoBinds.bindString(stmt, 2, value.getSourceId() == null ? "" : value.getSourceId());
            }
        };
        this.__insertionAdapterOfBonusImg = new EntityInsertionAdapter<BonusImg>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `bonus_imgs`(`img_id`,`sort`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BonusImg value) {
                DaoBinds.bindString(stmt, 1, value.getImgId());
                // This value fixes the order getBonusImgs returns, highest first.
                stmt.bindLong(2, value.getSort());
            }
        };
        this.__preparedStmtOfDeleteRef = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches one picture-category link by both ids, so the picture's links to other
                // categories are untouched.
                return "delete from cate_img_relation where img_id = ? and category_id = ?";
            }
        };
        this.__preparedStmtOfDeleteAllCategories = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "delete from color_category";
            }
        };
    }

    @Override
    public List<CategoryEntity> queryAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from color_category order by `order` asc", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _id = _cursor.getColumnIndexOrThrow("id");
            final int _key = _cursor.getColumnIndexOrThrow("key");
            final int _name = _cursor.getColumnIndexOrThrow("name");
            final int _type = _cursor.getColumnIndexOrThrow("type");
            final int _tag = _cursor.getColumnIndexOrThrow("tag");
            final int _order = _cursor.getColumnIndexOrThrow("order");
            final int _hidden = _cursor.getColumnIndexOrThrow("hidden");
            final int _alias = _cursor.getColumnIndexOrThrow("alias");
            final int _splitFlag = _cursor.getColumnIndexOrThrow("split_flag");
            final int _originId = _cursor.getColumnIndexOrThrow("origin_id");
            // Sized from the row count so the list never has to grow while rows are added.
            final List<CategoryEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CategoryEntity _item = new CategoryEntity();
                _item.setId(_cursor.getString(_id));
                _item.setKey(_cursor.getString(_key));
                _item.setName(_cursor.getString(_name));
                _item.setType(_cursor.getString(_type));
                _item.setTag(_cursor.getString(_tag));
                _item.setOrder(_cursor.getInt(_order));
                _item.setHidden(_cursor.getInt(_hidden) != 0);
                _item.setAlias(_cursor.getString(_alias));
                _item.setSplitFlag(_cursor.getInt(_splitFlag));
                _item.setSplitKey(_cursor.getString(_originId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Releasing returns the query object to Room's shared pool, so it must not be used
            // after this point.
            _statement.release();
        }
    }

    @Override
    public void replaceAll(final List<CategoryEntity> categories) {
        __db.assertNotSuspendingTransaction();
        // The shared delete is acquired before the transaction and released after it ends, so it
        // is never left checked out, even when a step throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCategories.acquire();
        __db.beginTransaction();
        try {
            // Deleting and inserting in the same transaction means a failure in either step rolls
            // back both and leaves the old list in place; an empty list leaves the table empty.
            _stmt.executeUpdateDelete();
            __insertionAdapterOfCategoryEntity.insert(categories);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllCategories.release(_stmt);
        }
    }

    @Override
    public List<ImgEntity> queryImgs(final String categoryId, final int limit, final int offset) {
        // Ordering by id after publish gives pictures with the same publish value a fixed place,
        // so consecutive pages neither repeat nor skip a row.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select color_imgs.* from color_imgs inner join cate_img_relation on color_imgs.id = cate_img_relation.img_id where cate_img_relation.category_id = ? order by color_imgs.publish desc, color_imgs.id asc limit ? offset ?", 3);
        DaoBinds.bindString(_statement, 1, categoryId);
        // Example: limit 20 and offset 40 give the third page of 20, rows 41 to 60 of the ordered
        // result.
        _statement.bindLong(2, limit);
        _statement.bindLong(3, offset);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Mapping of the full picture row is left to ImgEntityColumns.readAll; the cursor is
            // still closed here.
            return ImgEntityColumns.readAll(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteRefs(final String[] imgIds, final String[] categoryIds) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRef.acquire();
        __db.beginTransaction();
        try {
            // The loop runs on imgIds.length, so a shorter categoryIds throws an index error; the
            // transaction then ends without success, and every pair deleted so far is restored.
            for (int i = 0; i < imgIds.length; i++) {
                // Binding on the same statement replaces the previous pair's values, so one
                // compiled statement serves every pair.
                DaoBinds.bindString(_stmt, 1, imgIds[i]);
                DaoBinds.bindString(_stmt, 2, categoryIds[i]);
                // A pair with no matching row deletes nothing and raises no error.
                _stmt.executeUpdateDelete();
            }
            // Reached only when every pair was processed; until then nothing is committed.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteRef.release(_stmt);
        }
    }

    @Override
    public void insertRefs(final List<ImgCategoryRef> refs) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list goes in under one transaction, so either every link is stored or none
            // is; a conflicting link is replaced.
            __insertionAdapterOfImgCategoryRef.insert(refs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertCategories(final List<CategoryEntity2> categories) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The user's category names are batched the same all-or-nothing way.
            __insertionAdapterOfCategoryEntity2.insert(categories);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<String> getCategoryNames() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select name from img_classify", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The query selects only name, so column 0 is that column.
                _result.add(_cursor.getString(0));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertBonusImgs(final List<BonusImg> bonusImgs) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The bonus list is batched the same all-or-nothing way.
            __insertionAdapterOfBonusImg.insert(bonusImgs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<BonusImg> getBonusImgs() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from bonus_imgs order by sort desc", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Bonus rows are mapped by column name, in the order the query sorted them.
            final int _imgId = _cursor.getColumnIndexOrThrow("img_id");
            final int _sort = _cursor.getColumnIndexOrThrow("sort");
            final List<BonusImg> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BonusImg _item = new BonusImg();
                _item.setImgId(_cursor.getString(_imgId));
                // sort is read as a long, matching how it was bound on insert.
                _item.setSort(_cursor.getLong(_sort));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
