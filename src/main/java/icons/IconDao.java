package icons;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.tabs2.TabEntity;

/**
 * Reads and clears the stored tabs (table tabs) for the tab-count badge and the data cleaner.
 */
public interface IconDao {
    List<TabEntity> getAll();

    LiveData<List<TabEntity>> loadAllTabs();

    /**
     * Returns the number of rows deleted, 0 for an empty table.
     */
    int deleteAll();
}
