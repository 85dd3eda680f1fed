/*
 * Carries out ProgressDao by storing each ProgressEntity whole as Gson JSON in the progress
 * column, keyed by its getKey value in the id column. Inserting again with the same key replaces
 * the stored JSON, inside one transaction. getAll decodes every row's JSON back into an entity,
 * skips the rows that fail, and sorts the rest in memory.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.Gson;
import com.minovex.data.db.entities.ProgressEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProgressDao_Impl implements ProgressDao {
    /**
     * One Gson instance is shared by all instances of this class and used both to write and to
     * read the record JSON.
     */
    private static final Gson GSON = new Gson();
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<ProgressEntity> __insertionAdapterOfProgressEntity;

    public ProgressDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfProgressEntity = new EntityInsertionAdapter<ProgressEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `user_progress_cache`(`id`,`progress`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ProgressEntity value) {
                // The key goes to id and the whole entity goes to progress, so getAll can rebuild
                // each record from the JSON.
                stmt.bindString(1, value.getKey());
                stmt.bindString(2, GSON.toJson(value));
            }
        };
    }

    @Override
    public void insert(final ProgressEntity entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfProgressEntity.insert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * A row whose JSON cannot be read is skipped.
     */
    @Override
    public List<ProgressEntity> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from user_progress_cache", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Only the progress column is read; each entity is rebuilt from its JSON alone, not
            // from the id column.
            final int _progress = _cursor.getColumnIndexOrThrow("progress");
            final List<ProgressEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                try {
                    ProgressEntity _item = GSON.fromJson(_cursor.getString(_progress), ProgressEntity.class);
                    // A null result from Gson is left out, as is a row that throws, so the list
                    // never holds null.
                    if (_item != null) {
                        _result.add(_item);
                    }
                } catch (RuntimeException ignored) {
                    // an unreadable record is left out
                }
            }
            // Sorted by time, larger first: entities with times 5 and 9 come back as 9, then 5.
            Collections.sort(_result, (a, b) -> Long.compare(b.getTime(), a.getTime()));
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
