package savedwebpages;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import app.model.RecentEntry;

public final class SavedPageDaoImpl implements SavedPageDao {
  private final RoomDatabase __db;

  private final EntityDeletionOrUpdateAdapter<RecentEntry> __deletionAdapterOfRecentEntry;

  public SavedPageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__deletionAdapterOfRecentEntry = new EntityDeletionOrUpdateAdapter<RecentEntry>(__db) {
      @Override
      public String createQuery() {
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
      __db.endTransaction();
    }
  }
}
