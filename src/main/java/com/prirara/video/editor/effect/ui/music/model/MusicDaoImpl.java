/*
 * Room-style implementation of MusicDao over the MVMusicEntity table. The constructor builds two
 * reusable statement adapters, one for inserts and one for deletes keyed by uid. insertAll and
 * delete run these adapters inside a transaction. getAll runs a plain SELECT and maps each cursor
 * row to a new MusicEntity2.
 */
package com.prirara.video.editor.effect.ui.music.model;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MusicDaoImpl implements MusicDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MusicEntity2> __insertionAdapterOfMusicEntity2;

  private final EntityDeletionOrUpdateAdapter<MusicEntity2> __deletionAdapterOfMusicEntity2;

  public MusicDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMusicEntity2 = new EntityInsertionAdapter<MusicEntity2>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR ABORT, a constraint conflict makes the statement throw. insertAll then
        // skips setTransactionSuccessful, and the rows it inserted earlier in the same batch roll
        // back.
        return "INSERT OR ABORT INTO `MVMusicEntity`(`path`,`icon`,`uid`,`name`,`netPath`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MusicEntity2 value) {
        // Placeholders are 1-based and follow the column order in the query above. Null fields are
        // bound as SQL NULL explicitly, not passed to bindString.
        if (value.path == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.path);
        }
        if (value.icon == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.icon);
        }
        if (value.uid == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.uid);
        }
        if (value.name == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.name);
        }
        if (value.netPath == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.netPath);
        }
      }
    };
    this.__deletionAdapterOfMusicEntity2 = new EntityDeletionOrUpdateAdapter<MusicEntity2>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on uid alone; the entity's other fields play no part in the delete.
        return "DELETE FROM `MVMusicEntity` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MusicEntity2 value) {
        if (value.uid == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.uid);
        }
      }
    };
  }

  @Override
  public void insertAll(MusicEntity2... interactionRecords) {
    // The order is begin, mark successful, then end in finally. If the adapter throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the whole call back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMusicEntity2.insert(interactionRecords);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(MusicEntity2 news) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfMusicEntity2.handle(news);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MusicEntity2> getAll() {
    final String _sql = "SELECT * FROM MVMusicEntity";
    // The query has no placeholders, so it takes zero bind arguments. The pooled statement is
    // released in the finally block, together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws
      // instead of reading from a wrong index.
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNetPath = _cursor.getColumnIndexOrThrow("netPath");
      // The list is sized from the row count. An empty table yields an empty list, not null.
      final List<MusicEntity2> _result = new ArrayList<MusicEntity2>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MusicEntity2 _item;
        _item = new MusicEntity2();
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.netPath = _cursor.getString(_cursorIndexOfNetPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
