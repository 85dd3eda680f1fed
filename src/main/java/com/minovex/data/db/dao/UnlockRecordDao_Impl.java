/*
 * Stores and reads unlock_record rows, one per picture id with the time of its unlock. Both insert
 * methods write through the shared insertion adapter inside a transaction, so a list is written
 * whole or not at all. Both queries go through read, which maps each row to an UnlockRecordEntity
 * and always frees the cursor and the pooled query. The entity's unlockTime lives in the column
 * update_time.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.entities.UnlockRecordEntity;

import java.util.ArrayList;
import java.util.List;

public final class UnlockRecordDao_Impl implements UnlockRecordDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<UnlockRecordEntity> __insertionAdapterOfUnlockRecordEntity;

    public UnlockRecordDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Built once per DAO and reused for every insert. A row that clashes with an existing one
        // on a unique key replaces it instead of failing.
        this.__insertionAdapterOfUnlockRecordEntity = new EntityInsertionAdapter<UnlockRecordEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `unlock_record`(`img_id`,`update_time`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UnlockRecordEntity value) {
                DaoBinds.bindString(stmt, 1, value.getImgId());
                // unlockTime is bound to the second placeholder, the update_time column, so getAll
                // orders by this value.
                stmt.bindLong(2, value.getUnlockTime());
            }
        };
    }

    @Override
    public void insert(final List<UnlockRecordEntity> records) {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // every row of the list already written.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfUnlockRecordEntity.insert(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final UnlockRecordEntity record) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfUnlockRecordEntity.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<UnlockRecordEntity> getByIds(final String[] imgIds) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select * from unlock_record where img_id in (");
        // One placeholder per id, so ids ["a","b"] give "... in (?,?)" and bind as arguments 1 and
        // 2; a null array throws a NullPointerException at imgIds.length.
        StringUtil.appendPlaceholders(_stringBuilder, imgIds.length);
        _stringBuilder.append(")");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), imgIds.length);
        DaoBinds.bindStrings(_statement, 1, imgIds);
        return read(_statement);
    }

    @Override
    public List<UnlockRecordEntity> getAll() {
        // Newest update_time first, with no arguments to bind.
        return read(RoomSQLiteQuery.acquire("select * from unlock_record order by update_time desc", 0));
    }

    private List<UnlockRecordEntity> read(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _imgId = _cursor.getColumnIndexOrThrow("img_id");
            final int _updateTime = _cursor.getColumnIndexOrThrow("update_time");
            // Sized from the row count so the list never has to grow.
            final List<UnlockRecordEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UnlockRecordEntity _item = new UnlockRecordEntity();
                _item.setImgId(_cursor.getString(_imgId));
                _item.setUnlockTime(_cursor.getLong(_updateTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
