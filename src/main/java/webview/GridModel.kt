/*
 * Holds one grid tile's data; only id, url and title are required.
 */
package webview

import android.graphics.Bitmap

data class GridModel(val id: Int, val filePath: String? = null, val url: String, val title: String, val color: String? = null, val bitmap: Bitmap? = null)
