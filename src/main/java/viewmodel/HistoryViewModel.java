package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.history.LoadHistoryThread;
import app.model.BookmarkData;

/**
 * The history screen's view model: the visits, newest first, each day's visits after a header row
 * that carries the day as "dd-MM-yyyy" (the format HistoryAdapter compares with today and
 * yesterday).
 */
public class HistoryViewModel extends AndroidViewModel {

    private final MutableLiveData<List<BookmarkData>> history = new MutableLiveData<>();

    public HistoryViewModel(Application application) {
        super(application);
    }

    /**
     * Loads the history off the main thread; every call loads it again into the same LiveData.
     */
    public LiveData<List<BookmarkData>> getHistory() {
        // setValue relies on LoadHistoryThread handing the list over on the main thread.
        new LoadHistoryThread(getApplication(), list -> history.setValue(withHeaders(list)), true)
                .start();
        return history;
    }

    private static List<BookmarkData> withHeaders(List<BookmarkData> visits) {
        // The default time zone decides where a day ends, so visits at 23:30 and 00:30 fall under
        // different headers.
        DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        List<BookmarkData> rows = new ArrayList<>();
        // day starts null, so the first visit always gets a header.
        String day = null;
        for (BookmarkData visit : visits) {
            String date = format.format(new Date(visit.getTimestamp()));
            // A header only marks a change of day, so visits must come grouped by date. A day that
            // reappears later gets a second header.
            if (!date.equals(day)) {
                // The header has no url or title and takes the time of its day's first visit.
                // Three visits over two days give five rows.
                BookmarkData header = new BookmarkData(null, null, visit.getTimestamp());
                header.setHeader(true);
                header.setDate(date);
                rows.add(header);
                day = date;
            }
            rows.add(visit);
        }
        return rows;
    }
}
