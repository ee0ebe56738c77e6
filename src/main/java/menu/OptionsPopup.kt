package menu

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import com.lanbetia.webexplorer.R
import com.lanbetia.webexplorer.database.AppDatabase
import com.lanbetia.webexplorer.web2.MainActivity

/**
 * The main screen's options: one entry for each item of R.menu.options, the top_row group as a
 * row of quick actions. A tap closes the popup and hands the item's id to
 * MainActivity.onMenuItemSelected. Reload turns into Stop while the page can be stopped, and
 * Bookmark into Unbookmark when the page is bookmarked. The older util.MainActivity builds it too, and
 * there an item only closes the popup.
 */
class OptionsPopup(private val activity: AppCompatActivity) : PopupWindow(activity) {

    /**
     * Null when another activity builds the popup. A tap then only closes it, and there is no page
     * to read state from.
     */
    private val host get() = activity as? MainActivity

    private val entries = HashMap<Int, View>()
    private var stoppable = false
    private var bookmarked = false

    init {
        val content = LayoutInflater.from(activity).inflate(R.layout.popup_options, null)
        // The layout must contain both containers, or construction throws.
        val topRow = content.findViewById<LinearLayout>(R.id.options_top_row)!!
        val list = content.findViewById<LinearLayout>(R.id.options_list)!!
        val menu = MenuBuilder(activity)
        activity.menuInflater.inflate(R.menu.options, menu)
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            val inTopRow = item.groupId == R.id.top_row
            // attachToRoot is false because entries are added by hand below, with top-row weights.
            val entry = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, if (inTopRow) topRow else list, false) as TextView
            entry.id = item.itemId
            entry.text = item.title
            entry.setOnClickListener {
                dismiss()
                host?.onMenuItemSelected(item.itemId)
            }
            if (inTopRow) {
                entry.gravity = Gravity.CENTER
                entry.textSize = 13F
                entry.maxLines = 1
                entry.setPadding(0, entry.paddingTop, 0, entry.paddingBottom)
                // Width 0 with weight 1 splits the row equally among the top-row items. Side
                // padding is cleared so short labels fit on one line.
                topRow.addView(entry, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F))
            } else {
                list.addView(entry)
            }
            // refresh finds entries by item id here, and ?. skips ids the menu lacks.
            entries[item.itemId] = entry
        }
        contentView = content
        width = activity.resources.getDimensionPixelSize(R.dimen.menu_width)
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        elevation = activity.resources.getDimension(R.dimen.menu_elevation)
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        val webView = host?.currentFragmentOrNull()?.webView
        // Progress below 100 means the page is still loading, so Stop shows instead of Reload.
        // With no page, Reload shows.
        stoppable = webView != null && webView.progress < 100
        refresh()
    }

    /** Shows the popup at the bottom end of the screen, above [anchor] (the menu button). */
    fun show(anchor: View?) {
        val view = anchor ?: activity.window.decorView
        // A y offset of the anchor's height puts the popup above the button. With no anchor it
        // sits at the bottom edge.
        showAtLocation(view, Gravity.BOTTOM or Gravity.END, 0, anchor?.height ?: 0)
        // With no current URL, the bookmark state stays as it was last set.
        val url = host?.currentFragmentOrNull()?.currentUrl ?: return
        // The bookmark lookup reads the database, so it runs off the main thread. post brings the
        // result back to the UI thread before refresh.
        Thread {
            val found = AppDatabase.getInstance(activity).bookmarkDao().getByUrl(url).isNotEmpty()
            contentView.post {
                bookmarked = found
                refresh()
            }
        }.start()
    }

    fun setLoading(loading: Boolean) {
        setStoppable(loading)
    }

    fun setStoppable(stoppable: Boolean) {
        this.stoppable = stoppable
        refresh()
    }

    /** Shows the entries that fit the page's state. */
    fun refresh() {
        entries[R.id.menu_refresh]?.visibility = if (stoppable) View.GONE else View.VISIBLE
        entries[R.id.menu_stop]?.visibility = if (stoppable) View.VISIBLE else View.GONE
        entries[R.id.menu_bookmark]?.visibility = if (bookmarked) View.GONE else View.VISIBLE
        entries[R.id.menu_bookmark_filled]?.visibility = if (bookmarked) View.VISIBLE else View.GONE
    }
}
