/*
 * Room implementation of IconDao over the tabs table. deleteAll runs one reusable DELETE inside a
 * transaction. getAll reads at once, and loadAllTabs returns LiveData that reruns the same query
 * whenever the invalidation tracker reports a change to tabs. Both reads map their rows through
 * TabDaoImpl.readTabs.
 */
package icons;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.tabs2.TabDaoImpl;
import app.tabs2.TabEntity;

public final class IconDaoImpl implements IconDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public IconDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM tabs";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken from a shared slot and handed back in the finally block after the
    // transaction ends, even when the delete throws. The result is the number of rows removed, 0
    // for an empty table.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<TabEntity> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tabs", 0);
    __db.assertNotSuspendingTransaction();
    try {
      return TabDaoImpl.readTabs(__db, _statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public LiveData<List<TabEntity>> loadAllTabs() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tabs", 0);
    // The false means the query runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tabs"}, false, new Callable<List<TabEntity>>() {
      @Override
      public List<TabEntity> call() throws Exception {
        return TabDaoImpl.readTabs(__db, _statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
