/*
 * Turns WebStorage2's JSON array of download records into the downloads screen's list. It keeps
 * the records whose file extension maps to a MIME type of the kind DownloadActivity.fileType
 * selects. Both public methods rebuild the list on the calling thread and set it on one LiveData,
 * so its observers see each refresh.
 */
package viewmodel;

import android.app.Application;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lanbetia.webexplorer.activity.DownloadActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.model.BookmarkItem;
import app.utils.WebStorage2;
import core.StoragePermissions;

/**
 * The downloads screen's list: the download records of WebStorage2, of the file type chosen by
 * DownloadActivity.fileType.
 */
public class DownloadViewModel extends AndroidViewModel {

    private final MutableLiveData<List<BookmarkItem>> downloads = new MutableLiveData<>();

    public DownloadViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Reads the records again; the returned LiveData is the same on every call.
     */
    public LiveData<List<BookmarkItem>> loadDownloads() {
        refreshDownloads();
        return downloads;
    }

    public void refreshDownloads() {
        List<BookmarkItem> items = new ArrayList<>();
        String records = WebStorage2.getDownloads(getApplication());
        try {
            // An empty stored string means no downloads, not a parse error.
            JSONArray array = records.isEmpty() ? new JSONArray() : new JSONArray(records);
            for (int i = 0; i < array.length(); i++) {
                JSONObject record = array.getJSONObject(i);
                String fileName = record.optString("filename");
                // The extension is the text after the last dot, lowercased: "Song.MP3" gives
                // "mp3". For a name with no dot, lastIndexOf returns -1, so the whole name is
                // looked up. An unmapped extension gives null.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
                if (ofFileType(mimeType, DownloadActivity.fileType))
                    items.add(new BookmarkItem(record.optString("location"), record.optString("url"),
                            fileName, fileName, false, mimeType));
            }
        } catch (JSONException ignored) {
        }
        // setValue must run on the main thread. After a JSONException, the records read before it
        // are still set.
        downloads.setValue(items);
    }

    /**
     * Images, audio and videos by the top-level MIME type; OTHERS is every other file, including
     * those of no known type.
     */
    private static boolean ofFileType(String mimeType, StoragePermissions.FileType fileType) {
        // "image/png" gives "image/". Null, or a type with no slash (indexOf -1, so substring(0,
        // 0)), gives "", which only ALL, a null fileType and the default branch accept.
        String kind = mimeType == null ? "" : mimeType.substring(0, mimeType.indexOf('/') + 1);
        if (fileType == null || fileType == StoragePermissions.FileType.ALL)
            return true;
        switch (fileType) {
            case IMAGE:
                return kind.equals("image/");
            case AUDIO:
                return kind.equals("audio/");
            case VIDEO:
                return kind.equals("video/");
            default:
                return !kind.equals("image/") && !kind.equals("audio/") && !kind.equals("video/");
        }
    }
}
