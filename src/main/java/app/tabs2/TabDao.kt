/*
 * Room access to a tabs table and a one-row tab_selection table, whose single row, key 1, names
 * the selected tab. The abstract queries each do one read or write. The open methods combine them
 * to keep tab positions in order and the selection pointing at a tab that exists. getSelectedTab
 * joins the selection to tabs, so a selection naming a deleted tab reads as null. removeTab and
 * closeAll use that null to move the selection to the tab with the lowest position. The LiveData
 * queries let observers follow the tabs and the selection as they change.
 */
package app.tabs2

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
abstract class TabDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveTabRow(tab: TabEntity)

    /**
     * Key 1 matches the default id of TabSelectionEntity, so this reads the single row that each
     * REPLACE insert overwrites.
     */
    @Query("SELECT * FROM tab_selection WHERE id = 1")
    abstract fun getSelectionLiveData() : LiveData<TabSelectionEntity?>

    /**
     * The inner join gives null both when there is no selection row and when the selected tabId no
     * longer exists in tabs.
     */
    @Query("SELECT t.* FROM tabs t INNER JOIN tab_selection s ON s.tabId = t.tabId WHERE s.id = 1")
    abstract fun getSelectedTab(): TabEntity?

    @Query("SELECT * FROM tabs WHERE tabId = :tabId")
    abstract fun getTabByIdRow(tabId: String): TabEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertSelectionRow(selection: TabSelectionEntity)

    /**
     * Unlike getTabByIdRow, this returns LiveData, which Room re-runs on table changes, so it
     * suits observers rather than one-off reads.
     */
    @Query("SELECT * FROM tabs WHERE tabId = :id")
    abstract fun getTabLiveDataById(id: String): LiveData<TabEntity?>

    /**
     * Returns the tab with the highest position, or null when there are no tabs.
     */
    fun getLastTab() = getAllTabs().maxByOrNull { it.position }

    abstract fun beginUpdate()

    abstract fun endUpdate()

    // ---- TABS ----
    @Query("UPDATE tabs SET url = :url, title = :title WHERE tabId = :tabId")
    abstract fun updateUrlAndTitle(tabId: String, url: String?, title: String?, viewed: Boolean)

    /**
     * There is no ORDER BY, so callers must not rely on the order; getLastTab picks by position
     * instead.
     */
    @Query("SELECT * FROM tabs")
    abstract fun getAllTabs(): List<TabEntity>

    @Query("SELECT * FROM tabs ORDER BY position ASC LIMIT 1")
    abstract fun getFirstTab(): TabEntity?

    @Update
    abstract fun updateTabRecord(tab: TabEntity)

    @Delete
    abstract fun deleteTabRow(tab: TabEntity)

    /**
     * This removes every row whose position equals the argument, and it does not close the gap
     * left in the positions of later tabs.
     */
    @Query("DELETE FROM tabs WHERE position = :position")
    abstract fun deleteTabAt(position: Int)

    @Query("DELETE FROM tabs")
    abstract fun clearAll()

    @Query("SELECT * FROM tabs")
    abstract fun getTabsLiveData(): LiveData<List<TabEntity>>


    /**
     * The tab is saved with REPLACE and then becomes the selection, overwriting whatever tab was
     * selected before.
     */
    open fun addTab(tab: TabEntity) {
        beginUpdate()
        saveTabRow(tab)
        insertSelectionRow(
            TabSelectionEntity(tabId = tab.tabId)
        )
        endUpdate()
    }

    /**
     * The tabs at tab.position and after move one place on, so this tab takes the slot and every
     * other tab stays.
     */
    open fun replaceTab(tab: TabEntity) {
        // Example: with tabs at positions 0, 1 and 2 and a new tab at position 1, the old tabs at
        // 1 and 2 become 2 and 3, and the new tab is saved at 1.
        getAllTabs().filter { it.position >= tab.position }.forEach { updateTabRecord(it.copy(position = it.position + 1)) }
        saveTabRow(tab)
    }

    open fun removeTab(tab: TabEntity) {
        deleteTabRow(tab)

        // A non-null result means the deleted tab was not the selected one, so the selection still
        // holds and stays as it is.
        if(getSelectedTab() != null) return
        val firstTab = getFirstTab()

        // When no tabs are left, the selection row stays and keeps pointing at the deleted tab.
        if (firstTab != null) {
            insertSelectionRow(
                TabSelectionEntity(tabId = firstTab.tabId)
            )
        }
    }

    /**
     * A dangling selection is repaired in the same way as in removeTab. The activity finishes only
     * when no tabs remain.
     */
    open fun closeAll(activity: Activity) {
        // With a valid selection, the method returns here and the empty check below never runs.
        if(getSelectedTab() != null) return

        val firstTab = getFirstTab()

        if (firstTab != null) {
            insertSelectionRow(
                TabSelectionEntity(tabId = firstTab.tabId)
            )
        }

        // Nothing here deletes tabs, so the activity finishes only if the table was already empty
        // when this ran.
        if(getAllTabs().isEmpty())
            activity.finish()
    }
}
