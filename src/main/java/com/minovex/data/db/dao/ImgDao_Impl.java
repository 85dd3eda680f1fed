/*
 * Carries out ImgDao and leaves the column list, the binding and the row mapping to
 * ImgEntityColumns, so every picture query reads rows the same way. The in and not in lists are
 * built at run time with one placeholder per array element, and the statement's argument count is
 * sized to match before binding. Inserts run in one transaction, and reads close their cursor and
 * release the pooled query in finally.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

@SuppressWarnings("unchecked")
public final class ImgDao_Impl implements ImgDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<ImgEntity> __insertionAdapterOfImgEntity;

    public ImgDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfImgEntity = new EntityInsertionAdapter<ImgEntity>(__db) {
            @Override
            public String createQuery() {
                return ImgEntityColumns.INSERT;
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ImgEntity value) {
                ImgEntityColumns.bind(stmt, value);
            }
        };
    }

    @Override
    public void insertAll(final List<ImgEntity> imgs) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfImgEntity.insert(imgs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<ImgEntity> getByIds(final String[] ids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select * from color_imgs where id in (");
        // One placeholder per id: an ids array of length 3 gives in (?,?,?), and bindStrings binds
        // those values as arguments 1 to 3.
        StringUtil.appendPlaceholders(_stringBuilder, ids.length);
        _stringBuilder.append(")");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), ids.length);
        DaoBinds.bindStrings(_statement, 1, ids);
        __db.assertNotSuspendingTransaction();
        // The SQL sets no order, so rows come back in whatever order SQLite produces.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return ImgEntityColumns.readAll(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countById(final String id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select count(0) from color_imgs where id = ?", 1);
        DaoBinds.bindString(_statement, 1, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // An empty cursor gives 0; otherwise the count is column 0 of the single row.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ImgEntity> queryBonusImgs(final String[] excludeIds, final int limit, final int offset) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select color_imgs.* from color_imgs inner join bonus_imgs on color_imgs.id = bonus_imgs.img_id where color_imgs.id not in (");
        StringUtil.appendPlaceholders(_stringBuilder, excludeIds.length);
        _stringBuilder.append(") order by bonus_imgs.sort desc limit ? offset ?");
        // Limit and offset come after the excluded ids. With two excludeIds the count is 4: the
        // ids take 1 and 2, limit takes 3 and offset takes 4.
        final int _argCount = excludeIds.length + 2;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _argCount);
        DaoBinds.bindStrings(_statement, 1, excludeIds);
        _statement.bindLong(excludeIds.length + 1, limit);
        _statement.bindLong(excludeIds.length + 2, offset);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return ImgEntityColumns.readAll(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
