package app.history;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import l1.f_2;
import l1.g_2;
import l1.l_2;
import l1.m_2;
import n1.b_2;
import n1.c_2;
import p1.k_2;

/**
 * Each write runs inside its own transaction, and any exception rolls it back through the finally
 * block.
 */
public final class HistoryDaoImpl implements HistoryDao {
  private final RoomDatabase __db;

  private final g_2<HistoryItem> __insertionAdapterOfHistoryItem;

  private final f_2<HistoryItem> __deletionAdapterOfHistoryItem;

  private final m_2 __preparedStmtOfUpdateColor;

  private final m_2 __preparedStmtOfUpdateIconFilename;

  private final m_2 __preparedStmtOfUpdateIconFilename_1;

  private final m_2 __preparedStmtOfDeleteByUrl;

  private final m_2 __preparedStmtOfDeleteAll;

  public HistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryItem = new g_2<HistoryItem>(__db) {
      @Override
      public String d() {
        // An id of 0 binds as NULL through nullif, so SQLite assigns a new row id; a nonzero id
        // that already exists aborts the insert.
        return "INSERT OR ABORT INTO `HistorySites` (`id`,`url`,`title`,`timestamp`,`count`,`color`,`icon_filename`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void g(k_2 stmt, HistoryItem value) {
        stmt.O(1, value.getId());
        if (value.getUrl() == null) {
          stmt.A(2);
        } else {
          stmt.p(2, value.getUrl());
        }
        if (value.getTitle() == null) {
          stmt.A(3);
        } else {
          stmt.p(3, value.getTitle());
        }
        stmt.O(4, value.getTimestamp());
        stmt.O(5, value.getCount());
        if (value.getColor() == null) {
          stmt.A(6);
        } else {
          stmt.p(6, value.getColor());
        }
        if (value.getIconFilename() == null) {
          stmt.A(7);
        } else {
          stmt.p(7, value.getIconFilename());
        }
      }
    };
    this.__deletionAdapterOfHistoryItem = new f_2<HistoryItem>(__db) {
      @Override
      public String d() {
        // Matches by id only, so an item whose id was never set to the stored value deletes
        // nothing.
        return "DELETE FROM `HistorySites` WHERE `id` = ?";
      }

      @Override
      public void g(k_2 stmt, HistoryItem value) {
        stmt.O(1, value.getId());
      }
    };
    this.__preparedStmtOfUpdateColor = new m_2(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE HistorySites SET color = ? WHERE url = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIconFilename = new m_2(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE HistorySites SET icon_filename = ? WHERE  url= ?";
        return _query;
      }
    };
    // Despite its name, this statement updates title, timestamp and count; no method in this class
    // uses it.
    this.__preparedStmtOfUpdateIconFilename_1 = new m_2(__db) {
      @Override
      public String d() {
        // The four placeholders bind in order: title, timestamp, count, url.
        final String _query = "UPDATE HistorySites SET title = ?, timestamp = ?, count = ? WHERE url= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUrl = new m_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM HistorySites WHERE url = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new m_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM HistorySites";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final HistoryItem historyItem) {
    // The first call guards against running on the main thread; begin, set-successful and end must
    // stay paired so the insert commits only if no exception is thrown.
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfHistoryItem.h(historyItem);
      __db.C();
    } finally {
      __db.i();
    }
  }

  @Override
  public void delete(final HistoryItem historyItem) {
    __db.d();
    __db.e();
    try {
      __deletionAdapterOfHistoryItem.h(historyItem);
      __db.C();
    } finally {
      __db.i();
    }
  }

  @Override
  public void updateColor(final String url, final String color) {
    __db.d();
    // The prepared statement is acquired here and must be released in the finally block so it can
    // be reused.
    final k_2 _stmt = __preparedStmtOfUpdateColor.a();
    int _argIndex = 1;
    // A null color binds SQL NULL and clears the stored value.
    if (color == null) {
      _stmt.A(_argIndex);
    } else {
      _stmt.p(_argIndex, color);
    }
    _argIndex = 2;
    // A null url binds NULL, and since "url = NULL" is never true, no row is updated.
    if (url == null) {
      _stmt.A(_argIndex);
    } else {
      _stmt.p(_argIndex, url);
    }
    __db.e();
    try {
      _stmt.u();
      __db.C();
    } finally {
      __db.i();
      // The statement is released after the transaction ends, even when execution throws.
      __preparedStmtOfUpdateColor.f(_stmt);
    }
  }

  @Override
  public void updateIconFilename(final String url, final String iconFilename) {
    __db.d();
    final k_2 _stmt = __preparedStmtOfUpdateIconFilename.a();
    int _argIndex = 1;
    if (iconFilename == null) {
      _stmt.A(_argIndex);
    } else {
      _stmt.p(_argIndex, iconFilename);
    }
    _argIndex = 2;
    if (url == null) {
      _stmt.A(_argIndex);
    } else {
      _stmt.p(_argIndex, url);
    }
    __db.e();
    try {
      _stmt.u();
      __db.C();
    } finally {
      __db.i();
      __preparedStmtOfUpdateIconFilename.f(_stmt);
    }
  }

  @Override
  public int deleteByUrl(final String url) {
    __db.d();
    final k_2 _stmt = __preparedStmtOfDeleteByUrl.a();
    int _argIndex = 1;
    if (url == null) {
      _stmt.A(_argIndex);
    } else {
      _stmt.p(_argIndex, url);
    }
    __db.e();
    try {
      // Returns the number of rows deleted, which is 0 when the URL is unknown or null.
      final int _result = _stmt.u();
      __db.C();
      return _result;
    } finally {
      __db.i();
      __preparedStmtOfDeleteByUrl.f(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    __db.d();
    final k_2 _stmt = __preparedStmtOfDeleteAll.a();
    __db.e();
    try {
      // Returns the number of rows removed; an empty table gives 0.
      final int _result = _stmt.u();
      __db.C();
      return _result;
    } finally {
      __db.i();
      __preparedStmtOfDeleteAll.f(_stmt);
    }
  }

  @Override
  public List<HistoryItem> findByUrl(final String url) {
    // Reads run without an explicit transaction; the cursor and statement are always released in
    // the finally block.
    final String _sql = "select * from HistorySites WHERE  url= ? ";
    final l_2 _statement = l_2.f(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.A(_argIndex);
    } else {
      _statement.p(_argIndex, url);
    }
    __db.d();
    // The cursor is read against the database directly, and the false argument means it is not
    // copied first.
    final Cursor _cursor = c_2.b(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name, so column order in the table does not matter.
      final int _cursorIndexOfId = b_2.e(_cursor, "id");
      final int _cursorIndexOfUrl = b_2.e(_cursor, "url");
      final int _cursorIndexOfTitle = b_2.e(_cursor, "title");
      final int _cursorIndexOfTimestamp = b_2.e(_cursor, "timestamp");
      final int _cursorIndexOfCount = b_2.e(_cursor, "count");
      final int _cursorIndexOfColor = b_2.e(_cursor, "color");
      final int _cursorIndexOfIconFilename = b_2.e(_cursor, "icon_filename");
      // Presizes the list to the row count; an empty result returns an empty list, never null.
      final List<HistoryItem> _result = new ArrayList<HistoryItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HistoryItem _item;
        _item = new HistoryItem();
        final int _tmpId;
        // Numeric columns are read without a null check, so a NULL stored here comes back as 0.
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
      _statement.q();
    }
  }

  @Override
  public List<HistoryItem> getRecent(final int lim) {
    // Newest first by timestamp; a negative limit means no limit in SQLite.
    final String _sql = "select * from HistorySites order by timestamp DESC LIMIT ?";
    final l_2 _statement = l_2.f(_sql, 1);
    int _argIndex = 1;
    _statement.O(_argIndex, lim);
    __db.d();
    final Cursor _cursor = c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.e(_cursor, "id");
      final int _cursorIndexOfUrl = b_2.e(_cursor, "url");
      final int _cursorIndexOfTitle = b_2.e(_cursor, "title");
      final int _cursorIndexOfTimestamp = b_2.e(_cursor, "timestamp");
      final int _cursorIndexOfCount = b_2.e(_cursor, "count");
      final int _cursorIndexOfColor = b_2.e(_cursor, "color");
      final int _cursorIndexOfIconFilename = b_2.e(_cursor, "icon_filename");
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
      _statement.q();
    }
  }

  @Override
  public List<HistoryItem> getMostVisited(final int lim) {
    // Ordered by visit count, highest first; ties come back in no defined order.
    final String _sql = "select * from HistorySites order by count DESC LIMIT ?";
    final l_2 _statement = l_2.f(_sql, 1);
    int _argIndex = 1;
    _statement.O(_argIndex, lim);
    __db.d();
    final Cursor _cursor = c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.e(_cursor, "id");
      final int _cursorIndexOfUrl = b_2.e(_cursor, "url");
      final int _cursorIndexOfTitle = b_2.e(_cursor, "title");
      final int _cursorIndexOfTimestamp = b_2.e(_cursor, "timestamp");
      final int _cursorIndexOfCount = b_2.e(_cursor, "count");
      final int _cursorIndexOfColor = b_2.e(_cursor, "color");
      final int _cursorIndexOfIconFilename = b_2.e(_cursor, "icon_filename");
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
      _statement.q();
    }
  }

  @Override
  public List<HistoryItem> getAll() {
    // Returns every row, newest first, with no limit, so the whole table is loaded into memory.
    final String _sql = "select * from HistorySites order by timestamp DESC";
    final l_2 _statement = l_2.f(_sql, 0);
    __db.d();
    final Cursor _cursor = c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.e(_cursor, "id");
      final int _cursorIndexOfUrl = b_2.e(_cursor, "url");
      final int _cursorIndexOfTitle = b_2.e(_cursor, "title");
      final int _cursorIndexOfTimestamp = b_2.e(_cursor, "timestamp");
      final int _cursorIndexOfCount = b_2.e(_cursor, "count");
      final int _cursorIndexOfColor = b_2.e(_cursor, "color");
      final int _cursorIndexOfIconFilename = b_2.e(_cursor, "icon_filename");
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
      _statement.q();
    }
  }
}
