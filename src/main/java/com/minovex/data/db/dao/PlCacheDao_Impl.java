/*
 * Carries out PlCacheDao on one RoomDatabase for the pl_cache table, whose rows tie a url to a
 * cached file's business type and id, file name, md5, length, update time and expire time. Every
 * read acquires its query, binds any argument and passes it to readInTransaction, which owns it
 * from then on and maps the rows inside one transaction. The insert and the delete by url each run
 * in their own transaction, over statements compiled once in the constructor.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.entities.PlCacheEntity;

import java.util.ArrayList;
import java.util.List;

public final class PlCacheDao_Impl implements PlCacheDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<PlCacheEntity> __insertionAdapterOfPlCacheEntity;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByUrl;

    public PlCacheDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPlCacheEntity = new EntityInsertionAdapter<PlCacheEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `pl_cache`(`url`,`relate_business_type`,`relate_business_id`,`cache_file_name`,`cache_file_md5`,`cache_file_length`,`update_time`,`expire_time`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlCacheEntity value) {
                // Positions match the column list above: url is 1 and expire_time is 8, and the
                // numeric fields are bound as long.
                DaoBinds.bindString(stmt, 1, value.getUrl());
                stmt.bindLong(2, value.getRelateBusinessType());
                DaoBinds.bindString(stmt, 3, value.getRelateBusinessId());
                DaoBinds.bindString(stmt, 4, value.getCacheFileName());
                DaoBinds.bindString(stmt, 5, value.getCacheFileMd5());
                stmt.bindLong(6, value.getCacheFileLength());
                stmt.bindLong(7, value.getUpdateTime());
                stmt.bindLong(8, value.getExpireTime());
            }
        };
        // Shared so that deleteByUrl reuses one compiled statement; each use must acquire it and
        // then release it.
        this.__preparedStmtOfDeleteByUrl = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "delete from pl_cache where url=?";
            }
        };
    }

    @Override
    public void insert(final PlCacheEntity entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfPlCacheEntity.insert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<PlCacheEntity> getByUrl(final String url) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from pl_cache where url=?", 1);
        DaoBinds.bindString(_statement, 1, url);
        // readInTransaction releases the statement, so the caller must not use it after this call.
        return readInTransaction(_statement);
    }

    @Override
    public List<PlCacheEntity> getAll() {
        return readInTransaction(RoomSQLiteQuery.acquire("select * from pl_cache", 0));
    }

    @Override
    public List<PlCacheEntity> getAllOrderedByExpire() {
        // Ascending expire time puts the entry that expires first at the head of the list.
        return readInTransaction(RoomSQLiteQuery.acquire("select * from pl_cache order by expire_time asc", 0));
    }

    @Override
    public List<PlCacheEntity> getExpiredBefore(final long time) {
        // The test is strict: with time 1000, an entry expiring at 999 is returned and one
        // expiring at 1000 is not. Results run from the earliest expiry.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from pl_cache where expire_time<? order by expire_time asc", 1);
        _statement.bindLong(1, time);
        return readInTransaction(_statement);
    }

    @Override
    public void deleteByUrl(final String url) {
        __db.assertNotSuspendingTransaction();
        // Bound before the transaction begins and released after it ends, even if the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUrl.acquire();
        DaoBinds.bindString(_stmt, 1, url);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByUrl.release(_stmt);
        }
    }

    /**
     * The @Transaction queries: the read runs inside one transaction.
     */
    private List<PlCacheEntity> readInTransaction(RoomSQLiteQuery _statement) {
        // Callers pass a query that is already bound, and this method takes over releasing it,
        // including when the mapping throws.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The cursor is opened inside the transaction, so all rows are read from one
            // consistent state of the table.
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
                // Column indexes are looked up by name once; a missing column throws before any
                // row is read.
                final int _url = _cursor.getColumnIndexOrThrow("url");
                final int _type = _cursor.getColumnIndexOrThrow("relate_business_type");
                final int _businessId = _cursor.getColumnIndexOrThrow("relate_business_id");
                final int _fileName = _cursor.getColumnIndexOrThrow("cache_file_name");
                final int _md5 = _cursor.getColumnIndexOrThrow("cache_file_md5");
                final int _length = _cursor.getColumnIndexOrThrow("cache_file_length");
                final int _updateTime = _cursor.getColumnIndexOrThrow("update_time");
                final int _expireTime = _cursor.getColumnIndexOrThrow("expire_time");
                final List<PlCacheEntity> _result = new ArrayList<>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final PlCacheEntity _item = new PlCacheEntity();
                    _item.setUrl(_cursor.getString(_url));
                    _item.setRelateBusinessType(_cursor.getInt(_type));
                    _item.setRelateBusinessId(_cursor.getString(_businessId));
                    _item.setCacheFileName(_cursor.getString(_fileName));
                    _item.setCacheFileMd5(_cursor.getString(_md5));
                    _item.setCacheFileLength(_cursor.getLong(_length));
                    _item.setUpdateTime(_cursor.getLong(_updateTime));
                    _item.setExpireTime(_cursor.getLong(_expireTime));
                    _result.add(_item);
                }
                // Success is marked only after all rows are mapped; if mapping throws,
                // endTransaction rolls back instead of committing.
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                // The cursor and the query are released in the inner finally, before the outer
                // finally ends the transaction.
                _cursor.close();
                _statement.release();
            }
        } finally {
            __db.endTransaction();
        }
    }
}
