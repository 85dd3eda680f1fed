/*
 * Stores, deletes and reads MyWorkEntity rows in the mywork_imgs table of a RoomDatabase. Writes
 * go through one insertion adapter that maps each entity field to a fixed parameter slot, and the
 * two deletes reuse shared statements. Each read builds a RoomSQLiteQuery, binds its arguments,
 * walks the cursor and rebuilds entities column by column. lotLv is the one field that passes
 * through Converters, stored as text and converted back on read. All methods except
 * countFinishedBetween and existsById run inside a database transaction that is marked successful
 * only after the statement or cursor loop completes, so a thrown exception leaves it rolled back.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.Converters;
import com.minovex.data.db.entities.MyWorkEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MyWorkDaoImpl implements MyWorkDao {
  /**
   * The one database handle used by every method below, for transactions, statements and cursor
   * queries alike.
   */
  private final RoomDatabase __database;

  /**
   * Created once in the constructor and reused for every insert; it supplies the INSERT OR REPLACE
   * text and calls bind once per entity.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMyWorkEntity;

  /**
   * Obtained with acquire and returned with release around each deleteAll call, so the delete
   * statement is reused rather than rebuilt each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Same acquire and release reuse as the deleteAll statement, holding one placeholder for the id.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Only attaches the adapter and the two statements to the given database; no SQL is executed
   * until one of the methods runs.
   */
  public MyWorkDaoImpl(RoomDatabase __db) {
    this.__database = __db;
    this.__insertionAdapterOfMyWorkEntity = new EntityInsertionAdapter<MyWorkEntity>(__db) {
      @Override
      public String createQuery() {
        // A row that collides with an existing one on a primary or unique key is replaced instead
        // of failing, so insert also acts as an update. The eleven columns here fix the parameter
        // numbers 1 to 11 used in bind, so a column change must be made in both places in the same
        // order.
        return "INSERT OR REPLACE INTO `mywork_imgs`(`id`,`type`,`state`,`artifact`,`lastModified`,`sizeType`,`lotLv`,`progress`,`quotes`,`line`,`bgm`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyWorkEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getState());
        if (value.getArtifact() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getArtifact());
        }
        stmt.bindLong(5, value.getLastModified());
        stmt.bindLong(6, value.getSizeType());
        final String _tmp;
        // lotLv is stored as text produced by Converters.lotLvToString, and a null from the
        // converter becomes NULL in column 7; reads undo this with stringToLotLv.
        _tmp = Converters.lotLvToString(value.getLotLv());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        stmt.bindLong(8, value.getProgress());
        if (value.getQuotes() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getQuotes());
        }
        if (value.getLine() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLine());
        }
        if (value.getBgm() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getBgm());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The always-true 1=1 condition matches every row, so the whole table is cleared.
        final String _query = "delete from mywork_imgs where 1=1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With a null id the test id=NULL is never true in SQL, so nothing is removed and
        // deleteById returns 0.
        final String _query = "delete from mywork_imgs where id=?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<MyWorkEntity> entityList) {
    // One transaction covers the whole list: if any insert throws, endTransaction runs without
    // setTransactionSuccessful and every row written so far is rolled back. An empty list commits
    // an empty transaction.
    __database.beginTransaction();
    try {
      __insertionAdapterOfMyWorkEntity.insert(entityList);
      __database.setTransactionSuccessful();
    } finally {
      __database.endTransaction();
    }
  }

  @Override
  public void insert(final MyWorkEntity entity) {
    // Same pattern as insertAll for a single entity, so the row is committed only if binding and
    // execution both finish.
    __database.beginTransaction();
    try {
      __insertionAdapterOfMyWorkEntity.insert(entity);
      __database.setTransactionSuccessful();
    } finally {
      __database.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    // Returns the number of rows removed, as reported by executeUpdateDelete. The statement is
    // released in the finally block after the transaction ends, so it goes back for reuse even
    // when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __database.setTransactionSuccessful();
      return _result;
    } finally {
      __database.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int deleteById(final String imgId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __database.beginTransaction();
    try {
      // The query has a single placeholder, so the id always goes in slot 1; a null id is bound as
      // NULL, which matches no row.
      int _argIndex = 1;
      if (imgId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, imgId);
      }
      final int _result = _stmt.executeUpdateDelete();
      __database.setTransactionSuccessful();
      return _result;
    } finally {
      __database.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<MyWorkEntity> getNotInIds(final String[] ids) {
    // The IN list is built at run time because its length follows the array: ids {"a","b"} gives
    // "select * from mywork_imgs  where id not in (?,?) order by lastModified desc" with two
    // arguments bound at slots 1 and 2. A null array throws at ids.length.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from mywork_imgs  where id not in (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") order by lastModified desc");
    final String _sql = _stringBuilder.toString();
    int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Elements are bound in array order from slot 1. One null element makes id NOT IN (..., NULL)
    // not true for any row, so the result is empty; an empty array gives not in (), which SQLite
    // treats as true, so every row is returned.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The read runs in a transaction marked successful once the loop finishes; the inner finally
    // closes the cursor and returns the pooled query before the outer finally ends the
    // transaction.
    __database.beginTransaction();
    try {
      final Cursor _cursor = __database.query(_statement);
      try {
        // Column positions are resolved by name once, before the loop; getColumnIndexOrThrow
        // throws if any of these eleven columns is absent from the result.
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
        final int _cursorIndexOfArtifact = _cursor.getColumnIndexOrThrow("artifact");
        final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
        final int _cursorIndexOfSizeType = _cursor.getColumnIndexOrThrow("sizeType");
        final int _cursorIndexOfLotLv = _cursor.getColumnIndexOrThrow("lotLv");
        final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
        final int _cursorIndexOfQuotes = _cursor.getColumnIndexOrThrow("quotes");
        final int _cursorIndexOfLine = _cursor.getColumnIndexOrThrow("line");
        final int _cursorIndexOfBgm = _cursor.getColumnIndexOrThrow("bgm");
        // The list is pre-sized to the cursor's row count, so the loop adds without regrowing it.
        final List<MyWorkEntity> _result = new ArrayList<MyWorkEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final MyWorkEntity _item_1;
          // Each row becomes a new entity filled field by field through setters; a NULL text
          // column comes back as null from getString.
          _item_1 = new MyWorkEntity();
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          _item_1.setId(_tmpId);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item_1.setType(_tmpType);
          final int _tmpState;
          _tmpState = _cursor.getInt(_cursorIndexOfState);
          _item_1.setState(_tmpState);
          final String _tmpArtifact;
          _tmpArtifact = _cursor.getString(_cursorIndexOfArtifact);
          _item_1.setArtifact(_tmpArtifact);
          final long _tmpLastModified;
          _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
          _item_1.setLastModified(_tmpLastModified);
          final int _tmpSizeType;
          _tmpSizeType = _cursor.getInt(_cursorIndexOfSizeType);
          _item_1.setSizeType(_tmpSizeType);
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfLotLv);
          // The stored text is turned back into the lotLv field type by Converters.stringToLotLv,
          // mirroring lotLvToString in bind.
          _item_1.setLotLv(Converters.stringToLotLv(_tmp));
          final int _tmpProgress;
          _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
          _item_1.setProgress(_tmpProgress);
          final String _tmpQuotes;
          _tmpQuotes = _cursor.getString(_cursorIndexOfQuotes);
          _item_1.setQuotes(_tmpQuotes);
          final String _tmpLine;
          _tmpLine = _cursor.getString(_cursorIndexOfLine);
          _item_1.setLine(_tmpLine);
          final String _tmpBgm;
          _tmpBgm = _cursor.getString(_cursorIndexOfBgm);
          _item_1.setBgm(_tmpBgm);
          _result.add(_item_1);
        }
        __database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __database.endTransaction();
    }
  }

  @Override
  public List<MyWorkEntity> getAll() {
    // Same mapping as getNotInIds with no arguments and no ORDER BY, so rows come back in whatever
    // order SQLite produces.
    final String _sql = "select * from mywork_imgs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __database.beginTransaction();
    try {
      final Cursor _cursor = __database.query(_statement);
      try {
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
        final int _cursorIndexOfArtifact = _cursor.getColumnIndexOrThrow("artifact");
        final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
        final int _cursorIndexOfSizeType = _cursor.getColumnIndexOrThrow("sizeType");
        final int _cursorIndexOfLotLv = _cursor.getColumnIndexOrThrow("lotLv");
        final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
        final int _cursorIndexOfQuotes = _cursor.getColumnIndexOrThrow("quotes");
        final int _cursorIndexOfLine = _cursor.getColumnIndexOrThrow("line");
        final int _cursorIndexOfBgm = _cursor.getColumnIndexOrThrow("bgm");
        final List<MyWorkEntity> _result = new ArrayList<MyWorkEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final MyWorkEntity _item;
          _item = new MyWorkEntity();
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          _item.setId(_tmpId);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item.setType(_tmpType);
          final int _tmpState;
          _tmpState = _cursor.getInt(_cursorIndexOfState);
          _item.setState(_tmpState);
          final String _tmpArtifact;
          _tmpArtifact = _cursor.getString(_cursorIndexOfArtifact);
          _item.setArtifact(_tmpArtifact);
          final long _tmpLastModified;
          _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
          _item.setLastModified(_tmpLastModified);
          final int _tmpSizeType;
          _tmpSizeType = _cursor.getInt(_cursorIndexOfSizeType);
          _item.setSizeType(_tmpSizeType);
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfLotLv);
          _item.setLotLv(Converters.stringToLotLv(_tmp));
          final int _tmpProgress;
          _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
          _item.setProgress(_tmpProgress);
          final String _tmpQuotes;
          _tmpQuotes = _cursor.getString(_cursorIndexOfQuotes);
          _item.setQuotes(_tmpQuotes);
          final String _tmpLine;
          _tmpLine = _cursor.getString(_cursorIndexOfLine);
          _item.setLine(_tmpLine);
          final String _tmpBgm;
          _tmpBgm = _cursor.getString(_cursorIndexOfBgm);
          _item.setBgm(_tmpBgm);
          _result.add(_item);
        }
        __database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __database.endTransaction();
    }
  }

  @Override
  public List<MyWorkEntity> getById(final String id) {
    // Returns a list although id is a single value: every matching row is mapped, an empty list
    // means no match, and a null id matches nothing because id=NULL is never true.
    final String _sql = "select * from mywork_imgs where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __database.beginTransaction();
    try {
      final Cursor _cursor = __database.query(_statement);
      try {
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
        final int _cursorIndexOfArtifact = _cursor.getColumnIndexOrThrow("artifact");
        final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
        final int _cursorIndexOfSizeType = _cursor.getColumnIndexOrThrow("sizeType");
        final int _cursorIndexOfLotLv = _cursor.getColumnIndexOrThrow("lotLv");
        final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
        final int _cursorIndexOfQuotes = _cursor.getColumnIndexOrThrow("quotes");
        final int _cursorIndexOfLine = _cursor.getColumnIndexOrThrow("line");
        final int _cursorIndexOfBgm = _cursor.getColumnIndexOrThrow("bgm");
        final List<MyWorkEntity> _result = new ArrayList<MyWorkEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final MyWorkEntity _item;
          _item = new MyWorkEntity();
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          _item.setId(_tmpId);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item.setType(_tmpType);
          final int _tmpState;
          _tmpState = _cursor.getInt(_cursorIndexOfState);
          _item.setState(_tmpState);
          final String _tmpArtifact;
          _tmpArtifact = _cursor.getString(_cursorIndexOfArtifact);
          _item.setArtifact(_tmpArtifact);
          final long _tmpLastModified;
          _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
          _item.setLastModified(_tmpLastModified);
          final int _tmpSizeType;
          _tmpSizeType = _cursor.getInt(_cursorIndexOfSizeType);
          _item.setSizeType(_tmpSizeType);
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfLotLv);
          _item.setLotLv(Converters.stringToLotLv(_tmp));
          final int _tmpProgress;
          _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
          _item.setProgress(_tmpProgress);
          final String _tmpQuotes;
          _tmpQuotes = _cursor.getString(_cursorIndexOfQuotes);
          _item.setQuotes(_tmpQuotes);
          final String _tmpLine;
          _tmpLine = _cursor.getString(_cursorIndexOfLine);
          _item.setLine(_tmpLine);
          final String _tmpBgm;
          _tmpBgm = _cursor.getString(_cursorIndexOfBgm);
          _item.setBgm(_tmpBgm);
          _result.add(_item);
        }
        __database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __database.endTransaction();
    }
  }

  @Override
  public List<MyWorkEntity> getByIds(final String[] ids) {
    // Same run-time placeholder building as getNotInIds, with IN instead of NOT IN and no
    // ordering: ids {"a","b"} gives "where id in (?,?)". Each element takes one bound parameter,
    // so the array length is capped by SQLite's limit on parameters per statement. An empty array
    // gives in (), which matches no row, and null elements never match.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from mywork_imgs where id in (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __database.beginTransaction();
    try {
      final Cursor _cursor = __database.query(_statement);
      try {
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
        final int _cursorIndexOfArtifact = _cursor.getColumnIndexOrThrow("artifact");
        final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
        final int _cursorIndexOfSizeType = _cursor.getColumnIndexOrThrow("sizeType");
        final int _cursorIndexOfLotLv = _cursor.getColumnIndexOrThrow("lotLv");
        final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
        final int _cursorIndexOfQuotes = _cursor.getColumnIndexOrThrow("quotes");
        final int _cursorIndexOfLine = _cursor.getColumnIndexOrThrow("line");
        final int _cursorIndexOfBgm = _cursor.getColumnIndexOrThrow("bgm");
        final List<MyWorkEntity> _result = new ArrayList<MyWorkEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final MyWorkEntity _item_1;
          _item_1 = new MyWorkEntity();
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          _item_1.setId(_tmpId);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item_1.setType(_tmpType);
          final int _tmpState;
          _tmpState = _cursor.getInt(_cursorIndexOfState);
          _item_1.setState(_tmpState);
          final String _tmpArtifact;
          _tmpArtifact = _cursor.getString(_cursorIndexOfArtifact);
          _item_1.setArtifact(_tmpArtifact);
          final long _tmpLastModified;
          _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
          _item_1.setLastModified(_tmpLastModified);
          final int _tmpSizeType;
          _tmpSizeType = _cursor.getInt(_cursorIndexOfSizeType);
          _item_1.setSizeType(_tmpSizeType);
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfLotLv);
          _item_1.setLotLv(Converters.stringToLotLv(_tmp));
          final int _tmpProgress;
          _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
          _item_1.setProgress(_tmpProgress);
          final String _tmpQuotes;
          _tmpQuotes = _cursor.getString(_cursorIndexOfQuotes);
          _item_1.setQuotes(_tmpQuotes);
          final String _tmpLine;
          _tmpLine = _cursor.getString(_cursorIndexOfLine);
          _item_1.setLine(_tmpLine);
          final String _tmpBgm;
          _tmpBgm = _cursor.getString(_cursorIndexOfBgm);
          _item_1.setBgm(_tmpBgm);
          _result.add(_item_1);
        }
        __database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __database.endTransaction();
    }
  }

  @Override
  public int countFinished() {
    // count(0) counts every row that passes the filter, here rows whose state column equals 2. An
    // aggregate query yields one row, so the fallback to 0 only covers an empty cursor.
    final String _sql = "select count(0) from mywork_imgs where state = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __database.beginTransaction();
    try {
      final Cursor _cursor = __database.query(_statement);
      try {
        final int _result;
        if(_cursor.moveToFirst()) {
          _result = _cursor.getInt(0);
        } else {
          _result = 0;
        }
        __database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __database.endTransaction();
    }
  }

  @Override
  public int countFinishedBetween(final long begin, final long end) {
    // The range is half-open: begin is included and end excluded, so begin=100 and end=200 count
    // rows with lastModified 100 through 199, and begin >= end gives 0. Unlike countFinished, this
    // query runs without opening a transaction.
    final String _sql = "select count(0) from mywork_imgs where state = 2 and lastModified >= ? and lastModified < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, begin);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    final Cursor _cursor = __database.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int existsById(final String id) {
    // Returns 1 when a row with this id exists and 0 otherwise: select 1 puts the constant 1 in
    // column 0, limit 1 stops at the first match, and an empty cursor falls through to 0. A null
    // id always gives 0.
    final String _sql = "select 1 from mywork_imgs where id=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __database.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
