/*
 * Carries a FolderLoader's query result. When run, it posts a ResultApplier to a main-looper
 * handler, which applies the list to the owning activity's adapter.
 */
package com.lanbetia.webexplorer.activity;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

class BookmarkResultPoster
        implements Runnable {
    final List results;
    final BookmarkActivity.FolderLoader loader;

    BookmarkResultPoster(BookmarkActivity.FolderLoader loader, List results) {
        this.loader = loader;
        this.results = results;
    }

    @Override
    public void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ResultApplier(this));

    }
}
