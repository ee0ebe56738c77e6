package viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lanbetia.webexplorer.database.AppDatabase;

import org.json.JSONException;

import java.util.List;

import bookmarks.Bookmark;
import bookmarks.BookmarkImporter;

/**
 * The bookmarks screens' view model: the root folder's bookmarks and folders.
 */
public class BookmarkViewModel extends AndroidViewModel {

    private final MutableLiveData<List<Bookmark>> bookmarks = new MutableLiveData<>();

    public BookmarkViewModel(Application application) {
        super(application);
    }

    /**
     * Reads the root folder off the main thread, after importing the legacy JSON bookmarks into
     * the table once; every call loads it again into the same LiveData.
     */
    public LiveData<List<Bookmark>> loadBookmarks() {
        Context context = getApplication();
        new Thread(() -> {
            try {
                // The import runs before the read, so imported bookmarks show in this same load.
                BookmarkImporter.importBookmarks(context);
            } catch (JSONException ignored) {
                // A malformed legacy store stays as it is; the table is listed all the same.
            }
            // postValue, because this is the worker thread.
            bookmarks.postValue(AppDatabase.getInstance(context).bookmarkDao().getRootBookmarks());
        }).start();
        return bookmarks;
    }

    public LiveData<List<Bookmark>> getBookmarks() {
        // Same as loadBookmarks: each call imports and reads again.
        return loadBookmarks();
    }
}
