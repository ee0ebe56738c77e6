/*
 * Room implementation of SavedPageDao over the SavedSites table. insert and delete each run one
 * adapter statement inside their own transaction. getAll maps each row onto a RecentEntry, with
 * column id, url, title, filename and timestamp going to id, url, title, fileName and savedAt.
 */
package savedwebpages;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.RecentEntry;

public final class SavedPageDaoImpl implements SavedPageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecentEntry> __insertionAdapterOfRecentEntry;

  private final EntityDeletionOrUpdateAdapter<RecentEntry> __deletionAdapterOfRecentEntry;

  public SavedPageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecentEntry = new EntityInsertionAdapter<RecentEntry>(__db) {
      @Override
      public String createQuery() {
        // nullif binds an id of 0 as NULL rather than 0. OR ABORT makes a constraint clash throw
        // out of insert, so its transaction ends without being marked successful.
        return "INSERT OR ABORT INTO `SavedSites` (`id`,`url`,`title`,`filename`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentEntry value) {
        // The bind positions follow the column list in the query: savedAt is stored in timestamp.
        stmt.bindLong(1, value.getId());
        bindText(stmt, 2, value.getUrl());
        bindText(stmt, 3, value.getTitle());
        bindText(stmt, 4, value.getFileName());
        stmt.bindLong(5, value.getSavedAt());
      }
    };
    this.__deletionAdapterOfRecentEntry = new EntityDeletionOrUpdateAdapter<RecentEntry>(__db) {
      @Override
      public String createQuery() {
        // Rows match by id alone, so the other fields of the entry are ignored. An id that is in
        // no row deletes nothing and raises no error.
        return "DELETE FROM `SavedSites` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentEntry value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void delete(final RecentEntry page) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecentEntry.handle(page);
      __db.setTransactionSuccessful();
    } finally {
      // If the deletion throws, setTransactionSuccessful is skipped and ending the transaction
      // rolls it back.
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final RecentEntry page) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecentEntry.insert(page);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RecentEntry> getAll() {
    // Sorting on timestamp is what gives the newest-first order the interface promises.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SavedSites ORDER BY timestamp DESC", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once by name, and a column missing from the table throws
      // before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfSavedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final List<RecentEntry> _result = new ArrayList<RecentEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RecentEntry _item = new RecentEntry();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        // The text columns become null when the database value is NULL. The id and timestamp are
        // read as plain numbers.
        _item.setUrl(_cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl));
        _item.setTitle(_cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle));
        _item.setFileName(_cursor.isNull(_cursorIndexOfFileName) ? null : _cursor.getString(_cursorIndexOfFileName));
        _item.setSavedAt(_cursor.getLong(_cursorIndexOfSavedAt));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released here even when the mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * A null field is bound as SQL NULL through bindNull, so bindString is only ever given a value.
   */
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }
}
