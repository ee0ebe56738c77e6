package savedwebpages;

import java.util.List;

import app.model.RecentEntry;

/**
 * Data access for the SavedSites table, the pages saved offline.
 */
public interface SavedPageDao {
    void delete(RecentEntry page);

    void insert(RecentEntry page);

    /**
     * Every saved page, newest first.
     */
    List<RecentEntry> getAll();
}
