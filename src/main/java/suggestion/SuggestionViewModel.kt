package suggestion

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanbetia.webexplorer.database.AppDatabase

/**
 * The address bar's suggestions: the visited pages (history) and the bookmarked ones, each page
 * once. They are read again each time [suggestions] is asked for, so a caller that asks after the
 * bookmarks changed gets the new list.
 */
class SuggestionViewModel(application: Application) : AndroidViewModel(application) {

    private val data = MutableLiveData<List<Any?>>()

    val suggestions: LiveData<List<Any?>>
        get() {
            // Every read starts a new load. postValue hands the result over on the main thread,
            // and when two loads post before it runs, only the later list is delivered.
            Thread { data.postValue(load()) }.start()
            return data
        }

    private fun load(): List<Any?> {
        val db = AppDatabase.getInstance(getApplication())
        val bookmarkDao = db.bookmarkDao()
        // Folders have no URL; the bookmarks in them are read folder by folder.
        val bookmarks = (bookmarkDao.getRootBookmarks() + bookmarkDao.getWithoutUrl().flatMap { bookmarkDao.getByParent(it.id) })
            .filter { !it.url.isNullOrEmpty() }
        val history = db.historyDao().getAll().filter { !it.url.isNullOrEmpty() }
        // Bookmarks come first, one per URL, then history without URLs already bookmarked, again
        // one per URL. Bookmarks [a] and history [b, a, b] give [a, b].
        return (bookmarks.distinctBy { it.url } + history.filter { h -> bookmarks.none { it.url == h.url } }.distinctBy { it.url })
    }
}
