/*
 * Implements HistoryDao over a RoomDatabase and the HistorySites table. Writes use statements set
 * up once in the constructor: entity adapters for insert and delete-by-id, and shared statements
 * that each call acquires, binds, runs inside a transaction and releases in finally. Reads borrow
 * a pooled query per call, map each cursor row to a new HistoryItem by column name, and close the
 * cursor and release the query in finally. Each HistoryDao method asserts it is not inside a
 * suspending transaction before touching the database, and each write commits only if no exception
 * is thrown.
 */
package app.history;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class HistoryDaoImpl implements HistoryDao {
  /**
   * Database that every statement is tied to and whose transactions wrap every write.
   */
  private final RoomDatabase __db;

  /**
   * Binds all seven columns of a HistoryItem into the INSERT; reused by every insert call.
   */
  private final EntityInsertionAdapter<HistoryItem> __insertionAdapterOfHistoryItem;

  /**
   * Deletes by primary key only, bound from the item's id.
   */
  private final EntityDeletionOrUpdateAdapter<HistoryItem> __deletionAdapterOfHistoryItem;

  /**
   * Shared statements are lent out per call: acquire hands one out and release returns it, so
   * every caller must release in finally even when execution throws.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateColor;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIconFilename;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTitleTimestampAndCount;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUrl;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only supplies SQL text and binding rules for each statement.
   */
  public HistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryItem = new EntityInsertionAdapter<HistoryItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of 0 when the item's id is 0; OR ABORT makes any
        // constraint conflict abort the statement and throw.
        return "INSERT OR ABORT INTO `HistorySites` (`id`,`url`,`title`,`timestamp`,`count`,`color`,`icon_filename`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryItem value) {
        stmt.bindLong(1, value.getId());
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        stmt.bindLong(4, value.getTimestamp());
        stmt.bindLong(5, value.getCount());
        if (value.getColor() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getColor());
        }
        if (value.getIconFilename() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIconFilename());
        }
      }
    };
    this.__deletionAdapterOfHistoryItem = new EntityDeletionOrUpdateAdapter<HistoryItem>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so an item whose id is still 0 deletes nothing unless a row has id
        // 0.
        return "DELETE FROM `HistorySites` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryItem value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfUpdateColor = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the color and 2 the url, matching the bind order in updateColor; every
        // row with that url is updated.
        final String _query = "UPDATE HistorySites SET color = ? WHERE url = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIconFilename = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same shape as the color update: placeholder 1 is the file name, 2 the url.
        final String _query = "UPDATE HistorySites SET icon_filename = ? WHERE  url= ?";
        return _query;
      }
    };
    // No method in this class uses this statement.
    this.__preparedStmtOfUpdateTitleTimestampAndCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE HistorySites SET title = ?, timestamp = ?, count = ? WHERE url= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUrl = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row with the url, not just the first.
        final String _query = "DELETE FROM HistorySites WHERE url = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so the whole table is emptied.
        final String _query = "DELETE FROM HistorySites";
        return _query;
      }
    };
  }

  /**
   * Empty because every stored field is an int, long or String that SQLite holds directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final HistoryItem historyItem) {
    // Room check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The insert gets its own transaction; if it throws, setTransactionSuccessful is skipped and
    // endTransaction rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfHistoryItem.insert(historyItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final HistoryItem historyItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the item's id and runs the delete; the affected-row count it returns is
      // dropped here.
      __deletionAdapterOfHistoryItem.handle(historyItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateColor(final String url, final String color) {
    __db.assertNotSuspendingTransaction();
    // Borrow the shared statement; the finally block hands it back even when the update fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateColor.acquire();
    int _argIndex = 1;
    if (color == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, color);
    }
    _argIndex = 2;
    // A null url binds NULL, and url = NULL is never true in SQL, so nothing is updated.
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so a url with no rows is a silent no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateColor.release(_stmt);
    }
  }

  @Override
  public void updateIconFilename(final String url, final String iconFilename) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIconFilename.acquire();
    int _argIndex = 1;
    // A null file name is stored as NULL, which LoadHistoryThread treats as having no icon.
    if (iconFilename == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, iconFilename);
    }
    _argIndex = 2;
    // A null url matches no rows, as in updateColor.
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIconFilename.release(_stmt);
    }
  }

  @Override
  public int deleteByUrl(final String url) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUrl.acquire();
    int _argIndex = 1;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the rows removed: three rows stored under one url give 3, an
      // unknown url gives 0.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      // The finally block still runs after this return, committing and releasing before the caller
      // sees the count.
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUrl.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Count of every row removed; 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<HistoryItem> findByUrl(final String url) {
    // Exact match on url; the result is a list, empty when nothing matches.
    final String _sql = "select * from HistorySites WHERE  url= ? ";
    // Borrows a pooled query sized for one argument; release in finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null url binds NULL, and url = NULL matches nothing, so the list comes back empty.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first; null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfIconFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_filename");
      // Presized to the row count; no rows yields an empty list, never null.
      final List<HistoryItem> _result = new ArrayList<HistoryItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HistoryItem _item;
        _item = new HistoryItem();
        final int _tmpId;
        // id, timestamp and count are read as primitives directly; the string columns below are
        // checked with isNull first so a NULL becomes a Java null.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item.setCount(_tmpCount);
        final String _tmpColor;
        if (_cursor.isNull(_cursorIndexOfColor)) {
          _tmpColor = null;
        } else {
          _tmpColor = _cursor.getString(_cursorIndexOfColor);
        }
        _item.setColor(_tmpColor);
        final String _tmpIconFilename;
        if (_cursor.isNull(_cursorIndexOfIconFilename)) {
          _tmpIconFilename = null;
        } else {
          _tmpIconFilename = _cursor.getString(_cursorIndexOfIconFilename);
        }
        _item.setIconFilename(_tmpIconFilename);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor close and query release both run even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HistoryItem> getRecent(final int limit) {
    // Newest first by timestamp: with limit 3 and timestamps 10, 30, 20, 40 the result is 40, 30,
    // 20. A limit of 0 returns no rows.
    final String _sql = "select * from HistorySites order by timestamp DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int limit widens to long for binding.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfIconFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_filename");
      final List<HistoryItem> _result = new ArrayList<HistoryItem>(_cursor.getCount());
      // Each row is mapped exactly as in findByUrl.
      while (_cursor.moveToNext()) {
        final HistoryItem _item;
        _item = new HistoryItem();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item.setCount(_tmpCount);
        final String _tmpColor;
        if (_cursor.isNull(_cursorIndexOfColor)) {
          _tmpColor = null;
        } else {
          _tmpColor = _cursor.getString(_cursorIndexOfColor);
        }
        _item.setColor(_tmpColor);
        final String _tmpIconFilename;
        if (_cursor.isNull(_cursorIndexOfIconFilename)) {
          _tmpIconFilename = null;
        } else {
          _tmpIconFilename = _cursor.getString(_cursorIndexOfIconFilename);
        }
        _item.setIconFilename(_tmpIconFilename);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HistoryItem> getMostVisited(final int limit) {
    // Highest count first: counts 5, 9, 2 with limit 2 give 9 then 5; equal counts have no defined
    // order.
    final String _sql = "select * from HistorySites order by count DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfIconFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_filename");
      final List<HistoryItem> _result = new ArrayList<HistoryItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HistoryItem _item;
        _item = new HistoryItem();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item.setCount(_tmpCount);
        final String _tmpColor;
        if (_cursor.isNull(_cursorIndexOfColor)) {
          _tmpColor = null;
        } else {
          _tmpColor = _cursor.getString(_cursorIndexOfColor);
        }
        _item.setColor(_tmpColor);
        final String _tmpIconFilename;
        if (_cursor.isNull(_cursorIndexOfIconFilename)) {
          _tmpIconFilename = null;
        } else {
          _tmpIconFilename = _cursor.getString(_cursorIndexOfIconFilename);
        }
        _item.setIconFilename(_tmpIconFilename);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HistoryItem> getAll() {
    // No LIMIT: every row, newest timestamp first, so the list grows with the table.
    final String _sql = "select * from HistorySites order by timestamp DESC";
    // Zero arguments, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfIconFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_filename");
      final List<HistoryItem> _result = new ArrayList<HistoryItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HistoryItem _item;
        _item = new HistoryItem();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item.setCount(_tmpCount);
        final String _tmpColor;
        if (_cursor.isNull(_cursorIndexOfColor)) {
          _tmpColor = null;
        } else {
          _tmpColor = _cursor.getString(_cursorIndexOfColor);
        }
        _item.setColor(_tmpColor);
        final String _tmpIconFilename;
        if (_cursor.isNull(_cursorIndexOfIconFilename)) {
          _tmpIconFilename = null;
        } else {
          _tmpIconFilename = _cursor.getString(_cursorIndexOfIconFilename);
        }
        _item.setIconFilename(_tmpIconFilename);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
