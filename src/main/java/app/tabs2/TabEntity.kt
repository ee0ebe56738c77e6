/*
 * A Room row for one tab; position orders the tabs, and tabPreviewFile alone is mutable so it can
 * be set in place.
 */
package app.tabs2

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tabs")
data class TabEntity(
    @PrimaryKey val tabId: String,
    val url: String? = null, val title: String? = null, val skipHome: Boolean = false, val viewed: Boolean = true,
    val position: Int,
    var tabPreviewFile: String? = null,
    val isPrivate: Boolean = false
)
