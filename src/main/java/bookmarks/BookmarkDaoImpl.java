/*
 * Reads and writes Bookmark rows of the BookmarkSites table through one RoomDatabase. Writes use
 * statements built once in the constructor: the two entity adapters bind a whole Bookmark, while
 * the shared statements take loose arguments and are acquired, bound, executed inside their own
 * transaction and then released. A transaction commits only when setTransactionSuccessful is
 * reached, so a write that throws is rolled back. Reads acquire a pooled RoomSQLiteQuery, run it
 * through DBUtil.query, copy each cursor row field by field into a new Bookmark, and in a finally
 * block close the cursor and release the query.
 */
package bookmarks;

import android.database.Cursor;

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

public final class BookmarkDaoImpl implements BookmarkDao {
   /**
    * Every statement and query below runs against this database, which also supplies the
    * transactions.
    */
   private final RoomDatabase database;
   /**
    * Each adapter prepares its SQL once and binds one Bookmark per call; insert and delete use
    * them.
    */
   private final EntityInsertionAdapter insertionAdapter;
   private final EntityDeletionOrUpdateAdapter deletionAdapter;
   /**
    * Each shared statement keeps one compiled statement for reuse. acquire hands it out and
    * release returns it, so every method releases it in its finally block after the transaction
    * ends.
    */
   private final SharedSQLiteStatement updateUrlAndTitleStatement;
   private final SharedSQLiteStatement updateParentStatement;
   private final SharedSQLiteStatement deleteAllStatement;
   private final SharedSQLiteStatement deleteByUrlStatement;

   public BookmarkDaoImpl(RoomDatabase database) {
     super();
      this.database = database;
      // The column order here fixes the placeholder indexes used by bind below: 1 id, 2 parent, 3
      // url, 4 title, 5 timestamp, 6 icon.
      this.insertionAdapter = new EntityInsertionAdapter<Bookmark>(database) {
         public String createQuery() {
            // nullif(?, 0) sends an id of 0 as NULL, so a new Bookmark whose id was never set is
            // inserted without an explicit key, while any other id is stored as given. INSERT OR
            // ABORT makes a constraint conflict, such as an id that already exists, abort the
            // statement and throw.
            return "INSERT OR ABORT INTO `BookmarkSites` (`id`,`parent`,`url`,`title`,`timestamp`,`icon`) VALUES (nullif(?, 0),?,?,?,?,?)";
         }

         public void bind(SupportSQLiteStatement statement, Bookmark bookmark) {
            statement.bindLong(1, bookmark.getId());
            // Each nullable field gets an explicit bindNull. For parent, this also avoids unboxing
            // a null Integer into bindLong, which would throw NullPointerException.
            if (bookmark.getParent() == null) {
               statement.bindNull(2);
            } else {
               statement.bindLong(2, bookmark.getParent());
            }

            if (bookmark.getUrl() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, bookmark.getUrl());
            }

            if (bookmark.getTitle() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, bookmark.getTitle());
            }

            // Timestamp is a primitive long, so it is always bound as a number, and an unset one
            // is stored as 0.
            statement.bindLong(5, bookmark.getTimestamp());
            if (bookmark.getIcon() == null) {
               statement.bindNull(6);
            } else {
               statement.bindBlob(6, bookmark.getIcon());
            }

         }
      };
      // Matches on id only, so a Bookmark needs just its id set to be deleted; its other fields
      // are ignored.
      this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Bookmark>(database) {
         public String createQuery() {
            return "DELETE FROM `BookmarkSites` WHERE `id` = ?";
         }

         public void bind(SupportSQLiteStatement statement, Bookmark bookmark) {
            statement.bindLong(1, bookmark.getId());
         }
      };
      this.updateUrlAndTitleStatement = new SharedSQLiteStatement(database) {
         public String createQuery() {
            // The placeholders are url, title, then id, the order in which updateUrlAndTitle binds
            // indexes 1, 2 and 3.
            return "UPDATE BookmarkSites set url= ?, title= ? where id= ? ";
         }
      };
      this.updateParentStatement = new SharedSQLiteStatement(database) {
         public String createQuery() {
            // The new parent is placeholder 1 and the row id is placeholder 2, the reverse of
            // updateParent's argument order.
            return "UPDATE BookmarkSites set parent= ? where id= ? ";
         }
      };
      this.deleteAllStatement = new SharedSQLiteStatement(database) {
         public String createQuery() {
            return "DELETE FROM BookmarkSites";
         }
      };
      this.deleteByUrlStatement = new SharedSQLiteStatement(database) {
         public String createQuery() {
            return "delete from BookmarkSites where url = ? ";
         }
      };
   }

   @Override
   public long insert(Bookmark bookmark) {
      // The call to assertNotSuspendingTransaction comes before the transaction is opened and is repeated at the top of every
      // method in this class.
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      long rowId;
      try {
         // Returns the row id of the new row. If the insert throws, setTransactionSuccessful is
         // skipped, so endTransaction in finally rolls the insert back. The Bookmark passed in
         // keeps its old id field.
         rowId = this.insertionAdapter.insertAndReturnId(bookmark);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return rowId;
   }

   @Override
   public void delete(Bookmark bookmark) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         // Deletes by id. A bookmark with no matching row removes nothing and does not throw.
         this.deletionAdapter.handle(bookmark);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public List getByUrl(String url) {
      // acquire takes a pooled query sized for one argument, and the finally block below must hand
      // it back through release.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from BookmarkSites where url = ? ", 1);
      // A null url binds NULL, and url = NULL is never true in SQL, so the result is then an empty
      // list, not the rows that have no url.
      if (url == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, url);
      }

      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      List output;
      try {
         // Column indexes are looked up once by name before the loop. A missing column throws
         // IllegalArgumentException before any row is read.
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent");
         int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
         int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
         int tsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
         int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         // Sized from the row count. An empty result gives an empty list, never null.
         output = new ArrayList(cursor.getCount());

         while(cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark();
            bookmark.setId(cursor.getInt(idIndex));
            // isNull is checked first so a NULL column stays null in the Bookmark, for parent
            // instead of whatever number getInt reports for NULL.
            bookmark.setParent(cursor.isNull(parentIndex) ? null : Integer.valueOf(cursor.getInt(parentIndex)));
            bookmark.setUrl(cursor.isNull(urlIndex) ? null : cursor.getString(urlIndex));
            bookmark.setTitle(cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex));
            bookmark.setTimestamp(cursor.getLong(tsIndex));
            bookmark.setIcon(cursor.isNull(iconIndex) ? null : cursor.getBlob(iconIndex));
            output.add(bookmark);
         }
      } finally {
         // Runs even when mapping throws, so the cursor is closed and the query goes back to its
         // pool.
         cursor.close();
         query.release();
      }

      return output;
   }

   @Override
   public int updateUrlAndTitle(String url, String title, int id) {
      this.database.assertNotSuspendingTransaction();
      // The statement is acquired and bound before the transaction opens, and it is released only
      // after endTransaction, on success or failure.
      SupportSQLiteStatement statement = this.updateUrlAndTitleStatement.acquire();
      if (url == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, url);
      }

      if (title == null) {
         statement.bindNull(2);
      } else {
         statement.bindString(2, title);
      }

      statement.bindLong(3, id);
      this.database.beginTransaction();

      int count;
      try {
         // Counts the changed rows: 1 when a row has this id, 0 when none does. A null url or
         // title stores NULL in that column.
         count = statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.updateUrlAndTitleStatement.release(statement);
      }

      return count;
   }

   @Override
   public int updateParent(int id, int parentId) {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = this.updateParentStatement.acquire();
      // Example: updateParent(5, 2) binds 2 as the new parent and 5 as the row id, moving row 5
      // under parent 2.
      statement.bindLong(1, parentId);
      statement.bindLong(2, id);
      this.database.beginTransaction();

      int count;
      try {
         count = statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.updateParentStatement.release(statement);
      }

      return count;
   }

   @Override
   public void deleteByUrl(String url) {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = this.deleteByUrlStatement.acquire();
      // A null url binds NULL, which matches no row, so nothing is deleted.
      if (url == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, url);
      }

      this.database.beginTransaction();

      try {
         // Every row with exactly this url is deleted, duplicates included; the row count is not
         // returned.
         statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.deleteByUrlStatement.release(statement);
      }

   }

   @Override
   public int deleteAll() {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
      this.database.beginTransaction();

      int count;
      try {
         // Returns how many rows were removed, 0 on an empty table.
         count = statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.deleteAllStatement.release(statement);
      }

      return count;
   }

   @Override
   public List getRootBookmarks() {
      // Roots are the rows whose parent is 0, so a row with a NULL parent does not match. No
      // argument is bound, hence the count of 0.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from BookmarkSites where parent = 0", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      List output;
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent");
         int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
         int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
         int tsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
         int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         output = new ArrayList(cursor.getCount());

         while(cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark();
            bookmark.setId(cursor.getInt(idIndex));
            bookmark.setParent(cursor.isNull(parentIndex) ? null : Integer.valueOf(cursor.getInt(parentIndex)));
            bookmark.setUrl(cursor.isNull(urlIndex) ? null : cursor.getString(urlIndex));
            bookmark.setTitle(cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex));
            bookmark.setTimestamp(cursor.getLong(tsIndex));
            bookmark.setIcon(cursor.isNull(iconIndex) ? null : cursor.getBlob(iconIndex));
            output.add(bookmark);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return output;
   }

   @Override
   public List getWithoutUrl() {
      // Matches the empty string only, so a row whose url is NULL is not returned.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from BookmarkSites where url = ''", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      List output;
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent");
         int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
         int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
         int tsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
         int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         output = new ArrayList(cursor.getCount());

         while(cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark();
            bookmark.setId(cursor.getInt(idIndex));
            bookmark.setParent(cursor.isNull(parentIndex) ? null : Integer.valueOf(cursor.getInt(parentIndex)));
            bookmark.setUrl(cursor.isNull(urlIndex) ? null : cursor.getString(urlIndex));
            bookmark.setTitle(cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex));
            bookmark.setTimestamp(cursor.getLong(tsIndex));
            bookmark.setIcon(cursor.isNull(iconIndex) ? null : cursor.getBlob(iconIndex));
            output.add(bookmark);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return output;
   }

   @Override
   public Bookmark getById(long id) {
      // The id is bound as a long, but the Bookmark id field is an int read back with getInt.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from BookmarkSites where id = ? ", 1);
      query.bindLong(1, id);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      Bookmark bookmark = null;
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent");
         int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
         int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
         int tsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
         int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         // Only the first row is read. When no row matches, bookmark stays null and null is
         // returned.
         if (cursor.moveToFirst()) {
            bookmark = new Bookmark();
            bookmark.setId(cursor.getInt(idIndex));

            Integer parent;
            if (cursor.isNull(parentIndex)) {
               parent = null;
            } else {
               parent = cursor.getInt(parentIndex);
            }

            bookmark.setParent(parent);

            String url;
            if (cursor.isNull(urlIndex)) {
               url = null;
            } else {
               url = cursor.getString(urlIndex);
            }

            bookmark.setUrl(url);

            String title;
            if (cursor.isNull(titleIndex)) {
               title = null;
            } else {
               title = cursor.getString(titleIndex);
            }

            bookmark.setTitle(title);
            bookmark.setTimestamp(cursor.getLong(tsIndex));

            byte[] icon;
            if (cursor.isNull(iconIndex)) {
               icon = null;
            } else {
               icon = cursor.getBlob(iconIndex);
            }

            bookmark.setIcon(icon);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return bookmark;
   }

   /**
    * Returns an empty list because every column maps to a Bookmark field without type converters.
    */
   public static List getRequiredConverters() {
      return Collections.emptyList();
   }

   @Override
   public List getByParent(Integer parentId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from BookmarkSites where parent = ?", 1);
      // A null parentId binds NULL and returns no rows. Passing 0 gives the same rows as
      // getRootBookmarks.
      if (parentId == null) {
         query.bindNull(1);
      } else {
         query.bindLong(1, parentId);
      }

      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      List output;
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent");
         int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
         int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
         int tsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
         int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         output = new ArrayList(cursor.getCount());

         while(cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark();
            bookmark.setId(cursor.getInt(idIndex));

            Integer parentValue;
            if (cursor.isNull(parentIndex)) {
               parentValue = null;
            } else {
               parentValue = cursor.getInt(parentIndex);
            }

            bookmark.setParent(parentValue);

            String urlValue;
            if (cursor.isNull(urlIndex)) {
               urlValue = null;
            } else {
               urlValue = cursor.getString(urlIndex);
            }

            bookmark.setUrl(urlValue);

            String titleValue;
            if (cursor.isNull(titleIndex)) {
               titleValue = null;
            } else {
               titleValue = cursor.getString(titleIndex);
            }

            bookmark.setTitle(titleValue);
            bookmark.setTimestamp(cursor.getLong(tsIndex));

            byte[] iconValue;
            if (cursor.isNull(iconIndex)) {
               iconValue = null;
            } else {
               iconValue = cursor.getBlob(iconIndex);
            }

            bookmark.setIcon(iconValue);
            output.add(bookmark);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return output;
   }
}
