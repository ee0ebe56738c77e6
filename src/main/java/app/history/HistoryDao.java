/*
 * Contract for history storage: lookup by url, recent and most-visited lists capped by a limit,
 * full listing, insert, field updates, and deletes that return row counts.
 */
package app.history;

import java.util.List;

public interface HistoryDao {
    List<HistoryItem> findByUrl(String url);

    void updateIconFilename(String url, String iconFilename);


    List<HistoryItem> getRecent(int limit);

    List<HistoryItem> getMostVisited(int limit);

    List<HistoryItem> getAll();

    void insert(HistoryItem historyItem);

    void updateColor(String url, String color);

    void delete(HistoryItem historyItem);

    int deleteByUrl(String url);

    int deleteAll();



}
