package com.lanbetia.webexplorer.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.history.HistoryDao;
import app.tabs2.TabDao;

import bookmarks.BookmarkDao;

import icons.IconDao;

import savedwebpages.SavedPageDao;

/**
 * The app's Room database (schema version 5, built by AppDatabase_Impl). One instance serves the
 * whole process; its DAOs must be called off the main thread.
 */
public abstract class AppDatabase extends RoomDatabase {
    /**
     * volatile so another thread sees the instance only fully built, as double-checked locking
     * needs.
     */
    private static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context keeps the process-wide database from holding an
                    // activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "webexplorer.db").build();
                }
            }
        }
        return instance;
    }

    public abstract BookmarkDao bookmarkDao();

    public abstract HistoryDao historyDao();

    public abstract SavedPageDao savedPageDao();

    public abstract IconDao iconDao();

    public abstract TabDao tabDao();
}
