/*
 * Implements the app's Room database: it hands out one lazily built DAO per kind, each bound to
 * this database, and supplies the open helper that creates, drops, opens and validates six tables
 * at schema version 5. When the helper opens a connection, it stores that connection, turns on
 * foreign-key enforcement and prepares change tracking for the same six tables that clearAllTables
 * empties. Schema validation compares an expected TableInfo for each table with what the file
 * actually holds, and it stops at the first difference. No auto-migrations are declared, and each
 * DAO's required converters are reported back to Room.
 */
package com.lanbetia.webexplorer.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import app.history.HistoryDao;
import app.history.HistoryDaoImpl;

import bookmarks.BookmarkDao;
import bookmarks.BookmarkDaoImpl;

import icons.IconDao;
import icons.IconDaoImpl;

import savedwebpages.SavedPageDao;
import savedwebpages.SavedPageDaoImpl;

import app.tabs2.TabDao;
import app.tabs2.TabDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Concrete database class. Beyond what the superclass keeps, its only state is the five cached DAO
 * instances below.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Each DAO field starts null and is filled once by its accessor. Volatile makes a fully built
     * instance visible to threads that read the field outside the lock.
     */
    private volatile SavedPageDao savedPageDao;

    private volatile BookmarkDao bookmarkDao;

    private volatile HistoryDao historyDao;

    private volatile IconDao iconDao;

    private volatile TabDao tabDao;

    /**
     * Double-checked lazy init. The unlocked read returns the cached DAO cheaply, and the second
     * check under the lock stops two racing threads from each building one. As a result, every
     * caller shares a single BookmarkDaoImpl bound to this database.
     */
    @Override
    public BookmarkDao bookmarkDao() {
        if (bookmarkDao != null) {
            return bookmarkDao;
        } else {
            synchronized(this) {
                // Checked again because another thread may have set the field while this one
                // waited for the lock.
                if(bookmarkDao == null) {
                    bookmarkDao = new BookmarkDaoImpl(this);
                }
                return bookmarkDao;
            }
        }
    }

    /**
     * Same double-checked pattern as bookmarkDao, caching one HistoryDaoImpl for all callers.
     */
    @Override
    public HistoryDao historyDao() {
        if (historyDao != null) {
            return historyDao;
        } else {
            synchronized(this) {
                if(historyDao == null) {
                    historyDao = new HistoryDaoImpl(this);
                }
                return historyDao;
            }
        }
    }

    /**
     * Same double-checked pattern as bookmarkDao, caching one SavedPageDaoImpl for all callers.
     */
    @Override
    public SavedPageDao savedPageDao() {
        if (savedPageDao != null) {
            return savedPageDao;
        } else {
            synchronized(this) {
                if(savedPageDao == null) {
                    savedPageDao = new SavedPageDaoImpl(this);
                }
                return savedPageDao;
            }
        }
    }

    /**
     * Same double-checked pattern as bookmarkDao, caching one IconDaoImpl for all callers.
     */
    @Override
    public IconDao iconDao() {
        if (iconDao != null) {
            return iconDao;
        } else {
            synchronized(this) {
                if(iconDao == null) {
                    iconDao = new IconDaoImpl(this);
                }
                return iconDao;
            }
        }
    }

    /**
     * Same double-checked pattern as bookmarkDao, caching one TabDaoImpl for all callers.
     */
    @Override
    public TabDao tabDao() {
        if (tabDao != null) {
            return tabDao;
        } else {
            synchronized(this) {
                if(tabDao == null) {
                    tabDao = new TabDaoImpl(this);
                }
                return tabDao;
            }
        }
    }

    /**
     * Empties every table in one transaction; foreign keys are checked only at its end.
     */
    @Override
    public void clearAllTables() {
        // Room's guard that throws when called on the main thread, unless the configuration allows
        // main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If any DELETE below throws, setTransactionSuccessful is never reached, so
            // endTransaction rolls every table back and nothing is half-cleared.
            super.beginTransaction();
            // Deferring the checks means the order of the deletes below cannot break a constraint
            // while the transaction is still running.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            _db.execSQL("DELETE FROM `FavoriteUrls`");
            _db.execSQL("DELETE FROM `SavedSites`");
            _db.execSQL("DELETE FROM `BookmarkSites`");
            _db.execSQL("DELETE FROM `HistorySites`");
            // Deleting tabs before tab_selection works because, with foreign keys on, the ON
            // DELETE SET NULL rule first nulls each tab_selection.tabId that pointed at a removed
            // tab. Those rows are then deleted on the next line.
            _db.execSQL("DELETE FROM `tabs`");
            _db.execSQL("DELETE FROM `tab_selection`");
            super.setTransactionSuccessful();
        } finally {
            // Runs on success and failure alike, and commits only if setTransactionSuccessful was
            // reached.
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The schema has no FTS shadow tables and no views, so both maps start empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // These six names must match the tables created in createAllTables. Observers of any of
        // them are notified when that table's rows change.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FavoriteUrls","SavedSites","BookmarkSites","HistorySites","tabs","tab_selection");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 5 is the schema version. RoomOpenHelper calls createAllTables and then onCreate for
        // a new file, and it runs migrations or dropAllTables when the stored version differs.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Each nullable TEXT column here appears in onValidateSchema with its not-null
                // flag false. Any change to these statements must be mirrored there, or validation
                // fails.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FavoriteUrls` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `hexColor` TEXT, `count` INTEGER NOT NULL, `title` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SavedSites` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `title` TEXT, `filename` TEXT, `timestamp` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `BookmarkSites` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parent` INTEGER NOT NULL, `url` TEXT, `title` TEXT, `timestamp` INTEGER NOT NULL, `icon` BLOB)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `HistorySites` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `title` TEXT, `timestamp` INTEGER NOT NULL, `count` INTEGER NOT NULL, `color` TEXT, `icon_filename` TEXT)");
                // tabs is keyed by the text tabId rather than an autoincrement integer, so every
                // insert must supply its own id.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tabs` (`tabId` TEXT NOT NULL, `url` TEXT, `title` TEXT, `skipHome` INTEGER NOT NULL, `viewed` INTEGER NOT NULL, `position` INTEGER NOT NULL, `tabPreviewFile` TEXT, `isPrivate` INTEGER NOT NULL, PRIMARY KEY(`tabId`))");
                // An index on the primary-key column itself. It is listed in the expected
                // TableInfo for tabs, so removing it here would make validation fail.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tabs_tabId` ON `tabs` (`tabId`)");
                // A tab_selection row outlives the tab it points at, because deleting that tab
                // sets its tabId to NULL. That action needs foreign keys switched on, which onOpen
                // does for every connection.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tab_selection` (`id` INTEGER NOT NULL, `tabId` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`tabId`) REFERENCES `tabs`(`tabId`) ON UPDATE NO ACTION ON DELETE SET NULL )");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tab_selection_tabId` ON `tab_selection` (`tabId`)");
                // Room's bookkeeping table. Row 42 holds the identity hash that RoomOpenHelper
                // compares with the first hash passed to its constructor below.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE lets this statement rerun over an existing row 42 without a
                // duplicate-key error.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dc2896391babb581681ffdc699e3aba4')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Tables are dropped in creation order. After a destructive migration,
                // RoomOpenHelper recreates them through createAllTables.
                _db.execSQL("DROP TABLE IF EXISTS `FavoriteUrls`");
                _db.execSQL("DROP TABLE IF EXISTS `SavedSites`");
                _db.execSQL("DROP TABLE IF EXISTS `BookmarkSites`");
                _db.execSQL("DROP TABLE IF EXISTS `HistorySites`");
                _db.execSQL("DROP TABLE IF EXISTS `tabs`");
                _db.execSQL("DROP TABLE IF EXISTS `tab_selection`");
                // mCallbacks is null when no callbacks were registered, so each hook checks it
                // before looping.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        // Each registered callback hears of the destructive migration only after
                        // all six tables are gone.
                        AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs after createAllTables, so callbacks can already write to the new, empty
                // tables.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stored first, so the tracker setup and callbacks below work against the
                // connection that was just opened.
                AppDatabase_Impl.this.mDatabase = _db;
                // SQLite leaves foreign-key enforcement off on each new connection, so it is
                // enabled on every open. Without it, the SET NULL rule on tab_selection would not
                // fire.
                _db.execSQL("PRAGMA foreign_keys = ON");
                // Prepares change tracking on this connection for the six tables named in
                // createInvalidationTracker.
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Nothing to restore after migrations, since no table in this schema is an FTS table.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes any FTS sync triggers Room installed before the migration statements
                // run.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Checks each table in creation order and returns on the first mismatch, so the
            // message names only one table even if several differ. Success is reported only after
            // all six pass.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsFavoriteUrls = new HashMap<String, TableInfo.Column>(5);
                // Column arguments are name, declared type, not-null flag, position in the primary
                // key (0 means not part of it), default value and origin. Here id is NOT NULL and
                // is primary-key column 1.
                _columnsFavoriteUrls.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFavoriteUrls.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFavoriteUrls.put("hexColor", new TableInfo.Column("hexColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFavoriteUrls.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFavoriteUrls.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteUrls = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFavoriteUrls = new HashSet<TableInfo.Index>(0);
                // The expected shape built from the entity. The two empty sets mean FavoriteUrls
                // should have neither foreign keys nor indices.
                final TableInfo _infoFavoriteUrls = new TableInfo("FavoriteUrls", _columnsFavoriteUrls, _foreignKeysFavoriteUrls, _indicesFavoriteUrls);
                // Reads the live table's columns, foreign keys and indices from the open file so
                // they can be compared with the expected shape.
                final TableInfo _existingFavoriteUrls = TableInfo.read(_db, "FavoriteUrls");
                if (! _infoFavoriteUrls.equals(_existingFavoriteUrls)) {
                    // The message prints the expected and found shapes one after the other, so the
                    // differing column shows up by comparing the two.
                    return new RoomOpenHelper.ValidationResult(false, "FavoriteUrls(com.lanbetia.webexplorer.database.FavoriteSites.FavoriteUrls).\n"
                            + " Expected:\n" + _infoFavoriteUrls + "\n"
                            + " Found:\n" + _existingFavoriteUrls);
                }
                final HashMap<String, TableInfo.Column> _columnsSavedSites = new HashMap<String, TableInfo.Column>(5);
                _columnsSavedSites.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSavedSites.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSavedSites.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSavedSites.put("filename", new TableInfo.Column("filename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSavedSites.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSavedSites = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSavedSites = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSavedSites = new TableInfo("SavedSites", _columnsSavedSites, _foreignKeysSavedSites, _indicesSavedSites);
                final TableInfo _existingSavedSites = TableInfo.read(_db, "SavedSites");
                if (! _infoSavedSites.equals(_existingSavedSites)) {
                    return new RoomOpenHelper.ValidationResult(false, "SavedSites(com.lanbetia.webexplorer.database.savedwebpages.SavedSites).\n"
                            + " Expected:\n" + _infoSavedSites + "\n"
                            + " Found:\n" + _existingSavedSites);
                }
                // Capacity 6 matches the six BookmarkSites columns. icon is the only BLOB column
                // in the whole schema.
                final HashMap<String, TableInfo.Column> _columnsBookmarkSites = new HashMap<String, TableInfo.Column>(6);
                _columnsBookmarkSites.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookmarkSites.put("parent", new TableInfo.Column("parent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookmarkSites.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookmarkSites.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookmarkSites.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookmarkSites.put("icon", new TableInfo.Column("icon", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarkSites = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBookmarkSites = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBookmarkSites = new TableInfo("BookmarkSites", _columnsBookmarkSites, _foreignKeysBookmarkSites, _indicesBookmarkSites);
                final TableInfo _existingBookmarkSites = TableInfo.read(_db, "BookmarkSites");
                if (! _infoBookmarkSites.equals(_existingBookmarkSites)) {
                    return new RoomOpenHelper.ValidationResult(false, "BookmarkSites(com.lanbetia.webexplorer.database.bookmarks.BookmarkSites).\n"
                            + " Expected:\n" + _infoBookmarkSites + "\n"
                            + " Found:\n" + _existingBookmarkSites);
                }
                final HashMap<String, TableInfo.Column> _columnsHistorySites = new HashMap<String, TableInfo.Column>(7);
                _columnsHistorySites.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHistorySites.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHistorySites.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHistorySites.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHistorySites.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHistorySites.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHistorySites.put("icon_filename", new TableInfo.Column("icon_filename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysHistorySites = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesHistorySites = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoHistorySites = new TableInfo("HistorySites", _columnsHistorySites, _foreignKeysHistorySites, _indicesHistorySites);
                final TableInfo _existingHistorySites = TableInfo.read(_db, "HistorySites");
                if (! _infoHistorySites.equals(_existingHistorySites)) {
                    return new RoomOpenHelper.ValidationResult(false, "HistorySites(com.lanbetia.webexplorer.database.history.HistorySites).\n"
                            + " Expected:\n" + _infoHistorySites + "\n"
                            + " Found:\n" + _existingHistorySites);
                }
                // tabId is the only TEXT primary key. Its not-null flag is true to match the NOT
                // NULL in the CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsTabs = new HashMap<String, TableInfo.Column>(8);
                _columnsTabs.put("tabId", new TableInfo.Column("tabId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTabs.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTabs.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTabs.put("skipHome", new TableInfo.Column("skipHome", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTabs.put("viewed", new TableInfo.Column("viewed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTabs.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTabs.put("tabPreviewFile", new TableInfo.Column("tabPreviewFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTabs.put("isPrivate", new TableInfo.Column("isPrivate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTabs = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTabs = new HashSet<TableInfo.Index>(1);
                // A non-unique ascending index on tabId, matching index_tabs_tabId created in
                // createAllTables.
                _indicesTabs.add(new TableInfo.Index("index_tabs_tabId", false, Arrays.asList("tabId"), Arrays.asList("ASC")));
                final TableInfo _infoTabs = new TableInfo("tabs", _columnsTabs, _foreignKeysTabs, _indicesTabs);
                final TableInfo _existingTabs = TableInfo.read(_db, "tabs");
                if (! _infoTabs.equals(_existingTabs)) {
                    return new RoomOpenHelper.ValidationResult(false, "tabs(com.lanbetia.webexplorer.database.tabs.TabEntity).\n"
                            + " Expected:\n" + _infoTabs + "\n"
                            + " Found:\n" + _existingTabs);
                }
                final HashMap<String, TableInfo.Column> _columnsTabSelection = new HashMap<String, TableInfo.Column>(2);
                _columnsTabSelection.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTabSelection.put("tabId", new TableInfo.Column("tabId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTabSelection = new HashSet<TableInfo.ForeignKey>(1);
                // The arguments are referenced table, ON DELETE action, ON UPDATE action, local
                // columns and referenced columns. This mirrors the SET NULL and NO ACTION clauses
                // in the CREATE statement for tab_selection.
                _foreignKeysTabSelection.add(new TableInfo.ForeignKey("tabs", "SET NULL", "NO ACTION", Arrays.asList("tabId"), Arrays.asList("tabId")));
                final HashSet<TableInfo.Index> _indicesTabSelection = new HashSet<TableInfo.Index>(1);
                // This index must match index_tab_selection_tabId in name, uniqueness and column
                // order, or the comparison below fails.
                _indicesTabSelection.add(new TableInfo.Index("index_tab_selection_tabId", false, Arrays.asList("tabId"), Arrays.asList("ASC")));
                final TableInfo _infoTabSelection = new TableInfo("tab_selection", _columnsTabSelection, _foreignKeysTabSelection, _indicesTabSelection);
                final TableInfo _existingTabSelection = TableInfo.read(_db, "tab_selection");
                if (! _infoTabSelection.equals(_existingTabSelection)) {
                    return new RoomOpenHelper.ValidationResult(false, "tab_selection(com.lanbetia.webexplorer.database.tabs.TabSelectionEntity).\n"
                            + " Expected:\n" + _infoTabSelection + "\n"
                            + " Found:\n" + _existingTabSelection);
                }
                // Reached only when all six tables matched, so there is no message to report.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "dc2896391babb581681ffdc699e3aba4", "575c61e151bb8282d533e3b912a225e7");
        // The factory from the configuration builds the real SQLite helper. The RoomOpenHelper is
        // installed as its callback, so every create, upgrade and open goes through the delegate
        // above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public List<Migration> getAutoMigrations(Map autoMigrationSpecs) {
        // The list is empty because no auto-migrations are declared, so autoMigrationSpecs goes
        // unused.
        return Arrays.asList();
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        // Empty, because no auto-migration needs a spec class.
        final Set _autoMigrationSpecs = new HashSet();
        return _autoMigrationSpecs;
    }

    /**
     * Lists the converter classes each DAO needs, so Room can check at build time that they were
     * supplied.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Keyed by DAO interface, with the static list from each matching implementation as the
        // value. All five DAOs are covered.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(SavedPageDao.class, SavedPageDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(BookmarkDao.class, BookmarkDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(HistoryDao.class, HistoryDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(TabDao.class, TabDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(IconDao.class, IconDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
