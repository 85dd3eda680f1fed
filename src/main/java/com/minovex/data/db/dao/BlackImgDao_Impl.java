/*
 * Carries out the blacklist operations against a Room database: each write runs inside its own
 * transaction, which is committed only if every statement succeeds, and reads map cursor rows into
 * new entities by column name. The insertion adapter, built once in the constructor, holds the
 * insert statement and how each entity fills its three parameters.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.entities.BlackImgEntity;

import java.util.ArrayList;
import java.util.List;

public final class BlackImgDao_Impl implements BlackImgDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<BlackImgEntity> __insertionAdapterOfBlackImgEntity;

    public BlackImgDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBlackImgEntity = new EntityInsertionAdapter<BlackImgEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `black_imgs`(`show`,`uTime`,`img_id`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BlackImgEntity value) {
                // The show flag is stored as 1 or 0, and getAll turns any non-zero value back into
                // true.
                stmt.bindLong(1, value.isShow() ? 1 : 0);
                stmt.bindLong(2, value.getUTime());
                DaoBinds.bindString(stmt, 3, value.getId());
            }
        };
    }

    @Override
    public void insert(final List<BlackImgEntity> entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All entities go in under the one transaction, so a failure part way through leaves
            // none of the batch written.
            __insertionAdapterOfBlackImgEntity.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<BlackImgEntity> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from black_imgs", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name, so their order in the table does not matter; a
            // missing column throws.
            final int _show = _cursor.getColumnIndexOrThrow("show");
            final int _uTime = _cursor.getColumnIndexOrThrow("uTime");
            final int _imgId = _cursor.getColumnIndexOrThrow("img_id");
            final List<BlackImgEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BlackImgEntity _item = new BlackImgEntity();
                _item.setShow(_cursor.getInt(_show) != 0);
                _item.setUTime(_cursor.getLong(_uTime));
                _item.setId(_cursor.getString(_imgId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query happen even when mapping a row
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int delete(final String[] ids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("delete from black_imgs where img_id in (");
        // One ? is appended per id, e.g. three ids give "in (?,?,?)", and bindStrings fills them
        // from index 1; a null array fails here before any statement is compiled.
        StringUtil.appendPlaceholders(_stringBuilder, ids.length);
        _stringBuilder.append(")");
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        DaoBinds.bindStrings(_stmt, 1, ids);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
}
