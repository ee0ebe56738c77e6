package savedwebpages;

import app.model.RecentEntry;

/**
 * Data access for the SavedSites table, the pages saved offline.
 */
public interface SavedPageDao {
    void delete(RecentEntry page);
}
