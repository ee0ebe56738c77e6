/*
 * Each tab is a row of tabs, found in the queries by tabId; the selected tab is the one named by
 * the tab_selection row with id 1. Writes run through insertion, update and deletion adapters or
 * shared statements, each in its own transaction, and between beginUpdate and endUpdate those
 * transactions nest in the outer one, so nothing commits before endUpdate. Blocking reads go
 * through queryTab or readTabs, while the LiveData getters give a query to Room's invalidation
 * tracker, which reruns it when the named table changes while observed.
 */
package app.tabs2;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO over the tabs and tab_selection tables. beginUpdate and endUpdate open and commit one
 * transaction, so the writes between them land together.
 */
public final class TabDaoImpl extends TabDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TabEntity> __insertionAdapterOfTabEntity;

  private final EntityInsertionAdapter<TabSelectionEntity> __insertionAdapterOfTabSelectionEntity;

  private final EntityDeletionOrUpdateAdapter<TabEntity> __deletionAdapterOfTabEntity;

  private final EntityDeletionOrUpdateAdapter<TabEntity> __updateAdapterOfTabEntity;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUrlAndTitle;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTabAt;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public TabDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTabEntity = new EntityInsertionAdapter<TabEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE swaps out a row that breaks a uniqueness constraint instead of failing, so
        // saving a tab that is already stored overwrites it.
        return "INSERT OR REPLACE INTO `tabs` (`tabId`,`url`,`title`,`skipHome`,`viewed`,`position`,`tabPreviewFile`,`isPrivate`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TabEntity value) {
        // Fills placeholders 1 to 8 in the order of the column list above; the update adapter uses
        // the same binding.
        bindTab(stmt, value);
      }
    };
    this.__insertionAdapterOfTabSelectionEntity = new EntityInsertionAdapter<TabSelectionEntity>(__db) {
      @Override
      public String createQuery() {
        // The selection queries read only the row with id 1, so that row's tabId decides which tab
        // is selected.
        return "INSERT OR REPLACE INTO `tab_selection` (`id`,`tabId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TabSelectionEntity value) {
        stmt.bindLong(1, value.getId());
        // A null tabId is stored as NULL; no tab joins to it, so getSelectedTab then returns null.
        if (value.getTabId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTabId());
        }
      }
    };
    this.__deletionAdapterOfTabEntity = new EntityDeletionOrUpdateAdapter<TabEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tabs` WHERE `tabId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TabEntity value) {
        stmt.bindString(1, value.getTabId());
      }
    };
    this.__updateAdapterOfTabEntity = new EntityDeletionOrUpdateAdapter<TabEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure undo this statement and raise an error rather than
        // replace rows.
        return "UPDATE OR ABORT `tabs` SET `tabId` = ?,`url` = ?,`title` = ?,`skipHome` = ?,`viewed` = ?,`position` = ?,`tabPreviewFile` = ?,`isPrivate` = ? WHERE `tabId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TabEntity value) {
        bindTab(stmt, value);
        // The WHERE placeholder takes the tab's own id, so the row is found by the id it already
        // has and tabId is rewritten to the same value; a tab not yet stored changes nothing.
        stmt.bindString(9, value.getTabId());
      }
    };
    this.__preparedStmtOfUpdateUrlAndTitle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Touches only url and title; every other column keeps its value.
        return "UPDATE tabs SET url = ?, title = ? WHERE tabId = ?";
      }
    };
    this.__preparedStmtOfDeleteTabAt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by position, not id: every row at that position goes, none if none has it, and
        // later positions are not shifted, so deleting 1 from 0, 1, 2 leaves 0 and 2.
        return "DELETE FROM tabs WHERE position = ?";
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties tabs but leaves tab_selection, whose row then names a tab that no longer exists.
        return "DELETE FROM tabs";
      }
    };
  }

  private static void bindTab(SupportSQLiteStatement stmt, TabEntity value) {
    // tabId is bound without a null check, and binding a null string throws, so every tab written
    // here needs an id.
    stmt.bindString(1, value.getTabId());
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
    // Booleans are stored as 1 and 0, matching the non-zero test in the cursor converter.
    stmt.bindLong(4, value.getSkipHome() ? 1 : 0);
    stmt.bindLong(5, value.getViewed() ? 1 : 0);
    stmt.bindLong(6, value.getPosition());
    if (value.getTabPreviewFile() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getTabPreviewFile());
    }
    stmt.bindLong(8, value.isPrivate() ? 1 : 0);
  }

  /**
   * Reads the tab at the cursor's current row; columns are found by name.
   */
  public static TabEntity __entityCursorConverter_appTabs2TabEntity(Cursor cursor) {
    final int _cursorIndexOfTabId = CursorUtil.getColumnIndexOrThrow(cursor, "tabId");
    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(cursor, "url");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
    final int _cursorIndexOfSkipHome = CursorUtil.getColumnIndexOrThrow(cursor, "skipHome");
    final int _cursorIndexOfViewed = CursorUtil.getColumnIndexOrThrow(cursor, "viewed");
    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "position");
    final int _cursorIndexOfTabPreviewFile = CursorUtil.getColumnIndexOrThrow(cursor, "tabPreviewFile");
    final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(cursor, "isPrivate");
    // Nullable text columns stay null; a flag column reads as true for any non-zero value.
    return new TabEntity(cursor.getString(_cursorIndexOfTabId),
        cursor.isNull(_cursorIndexOfUrl) ? null : cursor.getString(_cursorIndexOfUrl),
        cursor.isNull(_cursorIndexOfTitle) ? null : cursor.getString(_cursorIndexOfTitle),
        cursor.getInt(_cursorIndexOfSkipHome) != 0,
        cursor.getInt(_cursorIndexOfViewed) != 0,
        cursor.getInt(_cursorIndexOfPosition),
        cursor.isNull(_cursorIndexOfTabPreviewFile) ? null : cursor.getString(_cursorIndexOfTabPreviewFile),
        cursor.getInt(_cursorIndexOfIsPrivate) != 0);
  }

  /**
   * No type converters are needed, as every column is plain text or integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void beginUpdate() {
    // Room's guard against opening a blocking transaction while a suspending one is running.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
  }

  @Override
  public void endUpdate() {
    // Marks success unconditionally, so everything written since beginUpdate commits; it has to
    // run on the thread that called beginUpdate, since the transaction belongs to that thread.
    try {
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveTabRow(final TabEntity tab) {
    __db.assertNotSuspendingTransaction();
    // Inside beginUpdate and endUpdate this transaction nests in the outer one, so the row commits
    // only at endUpdate.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTabEntity.insert(tab);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSelectionRow(final TabSelectionEntity selection) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTabSelectionEntity.insert(selection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTabRecord(final TabEntity tab) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTabEntity.handle(tab);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTabRow(final TabEntity tab) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTabEntity.handle(tab);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUrlAndTitle(final String tabId, final String url, final String title, final boolean viewed) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is compiled once and reused; it is bound before the transaction starts
    // and handed back in finally, so a failing update still returns it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUrlAndTitle.acquire();
    if (url == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, url);
    }
    if (title == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, title);
    }
    _stmt.bindString(3, tabId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUrlAndTitle.release(_stmt);
    }
  }

  @Override
  public void deleteTabAt(final int position) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTabAt.acquire();
    _stmt.bindLong(1, position);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTabAt.release(_stmt);
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public TabEntity getSelectedTab() {
    // The inner join gives no row, and so null, when the selection row is missing, holds a null
    // tabId, or names a tab that is gone, as after clearAll.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT t.* FROM tabs t INNER JOIN tab_selection s ON s.tabId = t.tabId WHERE s.id = 1", 0);
    return queryTab(_statement);
  }

  @Override
  public TabEntity getTabByIdRow(final String tabId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tabs WHERE tabId = ?", 1);
    _statement.bindString(1, tabId);
    return queryTab(_statement);
  }

  @Override
  public TabEntity getFirstTab() {
    // The tab with the lowest position; null when there are no tabs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tabs ORDER BY position ASC LIMIT 1", 0);
    return queryTab(_statement);
  }

  @Override
  public List<TabEntity> getAllTabs() {
    // With no ORDER BY, the list follows SQLite's row order, not position.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tabs", 0);
    __db.assertNotSuspendingTransaction();
    try {
      return readTabs(__db, _statement);
    } finally {
      // readTabs leaves the query to its caller, so it is released here.
      _statement.release();
    }
  }

  /**
   * Returns the first row of the query, or null when it gives none; the query is released.
   */
  private TabEntity queryTab(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only the first row is read.
      return _cursor.moveToFirst() ? __entityCursorConverter_appTabs2TabEntity(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Shared by getAllTabs and getTabsLiveData; it closes the cursor but does not release the query,
   * because the LiveData reruns that same query on every change.
   */
  public static List<TabEntity> readTabs(RoomDatabase __db, RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<TabEntity> _result = new ArrayList<TabEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_appTabs2TabEntity(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public LiveData<TabSelectionEntity> getSelectionLiveData() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tab_selection WHERE id = 1", 0);
    // Only tab_selection is watched, and the query runs outside a transaction; while observed, the
    // Callable reruns on each change to that table and yields null when row 1 is absent.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tab_selection"}, false, new Callable<TabSelectionEntity>() {
      @Override
      public TabSelectionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          if (!_cursor.moveToFirst()) {
            return null;
          }
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "tabId");
          return new TabSelectionEntity(_cursor.getInt(_cursorIndexOfId),
              _cursor.isNull(_cursorIndexOfTabId) ? null : _cursor.getString(_cursorIndexOfTabId));
        } finally {
          _cursor.close();
        }
      }

      // The query is kept for every rerun, so it is released only when this Callable is
      // garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<TabEntity> getTabLiveDataById(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tabs WHERE tabId = ?", 1);
    _statement.bindString(1, id);
    // The whole tabs table is watched, so a change to any tab reruns this query, not only a change
    // to the tab with this id.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tabs"}, false, new Callable<TabEntity>() {
      @Override
      public TabEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return _cursor.moveToFirst() ? __entityCursorConverter_appTabs2TabEntity(_cursor) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<TabEntity>> getTabsLiveData() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tabs", 0);
    // Emits the full list again after every change to tabs.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tabs"}, false, new Callable<List<TabEntity>>() {
      @Override
      public List<TabEntity> call() throws Exception {
        return readTabs(__db, _statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
