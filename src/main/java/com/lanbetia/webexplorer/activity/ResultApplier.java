/*
 * Runs on the main thread with the results carried by BookmarkResultPoster and replaces the
 * adapter contents of the loader's BookmarkActivity.
 */
package com.lanbetia.webexplorer.activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

class ResultApplier
        implements Runnable {
    final BookmarkResultPoster poster;

    ResultApplier(BookmarkResultPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        // the loader is always started by the bookmark screen that owns it
        BookmarkActivity owner = (BookmarkActivity) poster.loader.activity;
        // A null result empties the list and records a non-fatal exception with Crashlytics
        // instead of crashing. Otherwise a copy of the results is shown.
        if (poster.results == null) {
            owner.adapter.updateBookmarks(new ArrayList());
            FirebaseCrashlytics.getInstance().recordException(new Exception("bookmark returning null"));
        } else {
            owner.adapter.updateBookmarks(new ArrayList(poster.results));
        }
    }
}
