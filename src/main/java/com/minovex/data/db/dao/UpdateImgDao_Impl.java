/*
 * Implements UpdateImgDao over a RoomDatabase. insert writes a whole list in one transaction
 * through a reused INSERT OR REPLACE adapter. getById runs a one-argument query and copies every
 * row into an UpdateImgEntity. The entity's uTime is bound to and read from the uTime column.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.entities.UpdateImgEntity;

import java.util.ArrayList;
import java.util.List;

public final class UpdateImgDao_Impl implements UpdateImgDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<UpdateImgEntity> __insertionAdapterOfUpdateImgEntity;

    public UpdateImgDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUpdateImgEntity = new EntityInsertionAdapter<UpdateImgEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `update_imgs`(`img_id`,`uTime`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UpdateImgEntity value) {
                DaoBinds.bindString(stmt, 1, value.getImgId());
                stmt.bindLong(2, value.getUTime());
            }
        };
    }

    @Override
    public void insert(final List<UpdateImgEntity> entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A failure on any element leaves the transaction unmarked, so endTransaction discards
            // the whole batch.
            __insertionAdapterOfUpdateImgEntity.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<UpdateImgEntity> getById(final String imgId) {
        // Pooled statement with one argument slot; release hands it back in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from update_imgs where img_id = ?", 1);
        DaoBinds.bindString(_statement, 1, imgId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _imgId = _cursor.getColumnIndexOrThrow("img_id");
            final int _uTime = _cursor.getColumnIndexOrThrow("uTime");
            // The result is a list, so an id with no row gives an empty list rather than null.
            final List<UpdateImgEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UpdateImgEntity _item = new UpdateImgEntity();
                _item.setImgId(_cursor.getString(_imgId));
                _item.setUTime(_cursor.getLong(_uTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
