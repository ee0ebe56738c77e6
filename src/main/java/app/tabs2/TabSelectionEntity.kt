package app.tabs2

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Because id is fixed at 1, every REPLACE insert overwrites the single selection row.
 */
@Entity(tableName = "tab_selection")
data class TabSelectionEntity(
    @PrimaryKey val id: Int = 1, // always ONE row
    val tabId: String?          // selected tab id
)
