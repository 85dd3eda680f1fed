/*
 * Carries out ColorIndexDao against one RoomDatabase, mapping each ColorIndexEntity to the two
 * columns img_id and color_index. Writes use statements built once in the constructor and then
 * reused, and each write runs in its own transaction. The read acquires a pooled query, binds the
 * id and turns each cursor row into a new entity. Nulls are bound as SQL NULL through DaoBinds.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.entities.ColorIndexEntity;

import java.util.ArrayList;
import java.util.List;

public final class ColorIndexDao_Impl implements ColorIndexDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<ColorIndexEntity> __insertionAdapterOfColorIndexEntity;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByImgId;

    public ColorIndexDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Compiled once and reused for every insert; bind fills placeholder 1 with the img id and
        // placeholder 2 with the color index, matching the column order in the SQL.
        this.__insertionAdapterOfColorIndexEntity = new EntityInsertionAdapter<ColorIndexEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `color_index`(`img_id`,`color_index`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ColorIndexEntity value) {
                DaoBinds.bindString(stmt, 1, value.getImgId());
                DaoBinds.bindString(stmt, 2, value.getColorIndex());
            }
        };
        // A shared statement that is not rebuilt on each delete: deleteByImgId acquires it, binds
        // the id and then has to release it.
        this.__preparedStmtOfDeleteByImgId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "delete from color_index where img_id = ?";
            }
        };
    }

    @Override
    public void insert(final List<ColorIndexEntity> entities) {
        __db.assertNotSuspendingTransaction();
        // The whole list goes in one transaction, so if any row fails, the rows already written
        // are rolled back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfColorIndexEntity.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<ColorIndexEntity> getByImgId(final String imgId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from color_index where img_id = ?", 1);
        DaoBinds.bindString(_statement, 1, imgId);
        __db.assertNotSuspendingTransaction();
        // No matching rows gives an empty list, never null; the query has no order by, so rows
        // come in the order SQLite returns them.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _imgId = _cursor.getColumnIndexOrThrow("img_id");
            final int _colorIndex = _cursor.getColumnIndexOrThrow("color_index");
            final List<ColorIndexEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ColorIndexEntity _item = new ColorIndexEntity();
                _item.setImgId(_cursor.getString(_imgId));
                _item.setColorIndex(_cursor.getString(_colorIndex));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when mapping throws, so
            // neither is left open.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteByImgId(final String imgId) {
        __db.assertNotSuspendingTransaction();
        // The statement is bound before the transaction begins and released in finally after the
        // transaction ends, so the next delete can acquire it again.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByImgId.acquire();
        DaoBinds.bindString(_stmt, 1, imgId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByImgId.release(_stmt);
        }
    }
}
