/*
 * Implements MyWorkSummaryDao by building the IN query at run time, binding each id, and copying
 * five columns of every matching row into an ArtifactEntity, all inside a transaction committed
 * once the cursor is fully read.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;

import com.minovex.data.db.entities.ArtifactEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MyWorkSummaryDaoImpl implements MyWorkSummaryDao {
  private final RoomDatabase __database;

  public MyWorkSummaryDaoImpl(RoomDatabase __db) {
    this.__database = __db;
  }

  @Override
  public List<ArtifactEntity> getSummariesByIds(final String[] ids) {
    // The placeholder count follows the array: ids {"x","y","z"} gives "... where id in (?,?,?)"
    // with three arguments bound at slots 1 to 3. A null array throws at ids.length, and an empty
    // one gives in (), which matches no row.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select id, artifact, quotes, state ,progress from mywork_imgs where id in (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null element is bound as NULL and never matches, since id IN (..., NULL) is not true
    // through that entry.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The transaction is marked successful only after every row is copied; the inner finally
    // closes the cursor and returns the pooled query before the outer finally ends the
    // transaction, so a failure mid-read leaves nothing open.
    __database.beginTransaction();
    try {
      final Cursor _cursor = __database.query(_statement);
      try {
        // Only these five columns are selected and their positions are looked up by name; a
        // missing one makes getColumnIndexOrThrow throw before any row is read.
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfArtifact = _cursor.getColumnIndexOrThrow("artifact");
        final int _cursorIndexOfQuotes = _cursor.getColumnIndexOrThrow("quotes");
        final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
        final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
        final List<ArtifactEntity> _result = new ArrayList<ArtifactEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final ArtifactEntity _item_1;
          _item_1 = new ArtifactEntity();
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          _item_1.setId(_tmpId);
          final String _tmpArtifact;
          _tmpArtifact = _cursor.getString(_cursorIndexOfArtifact);
          _item_1.setArtifact(_tmpArtifact);
          final String _tmpQuotes;
          _tmpQuotes = _cursor.getString(_cursorIndexOfQuotes);
          _item_1.setQuotes(_tmpQuotes);
          final int _tmpState;
          _tmpState = _cursor.getInt(_cursorIndexOfState);
          _item_1.setState(_tmpState);
          final int _tmpProgress;
          _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
          _item_1.setProgress(_tmpProgress);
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
}
