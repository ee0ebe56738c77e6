/*
 * Holds the full suggestion list and a shown subset, and until the filter first publishes, every
 * suggestion is shown. The filter narrows by address or title, getView builds rows from the shown
 * subset, and the listener receives the row's address both for opening and for inserting. Items
 * may be history entries, bookmarks or other objects, whose string form then serves as the
 * address.
 */
package adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import app.history.HistoryItem
import bookmarks.Bookmark
import com.lanbetia.webexplorer.R

/**
 * The address bar's drop-down: the history entries and bookmarks whose address or title holds the
 * typed text. A row opens its page; its button puts the address into the editor.
 */
class UrlSuggestionAdapter(
    private val activity: Activity,
    private val suggestions: List<Any?>,
    private val listener: Listener
) : BaseAdapter(), Filterable {

    interface Listener {
        fun onInsertText(txt: String)
        fun onOpenUrl(url: String)
    }

    private var shown: List<Any?> = suggestions

    override fun getCount() = shown.size

    override fun getItem(position: Int) = shown[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Recycled rows get fresh click listeners on every bind, so each listener carries the
        // current row's address.
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.suggestion_item, parent, false)
        val url = urlOf(shown[position])
        // With no title, as for items that are neither history nor bookmarks, the address fills
        // both lines.
        view.findViewById<TextView>(R.id.suggestion_title)!!.text = titleOf(shown[position]) ?: url
        view.findViewById<TextView>(R.id.suggestion_url)!!.text = url
        view.setOnClickListener { listener.onOpenUrl(url) }
        view.findViewById<View>(R.id.suggestion_insert)!!.setOnClickListener { listener.onInsertText(url) }
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Surrounding spaces are dropped, and empty text matches nothing, so the list empties
            // instead of showing everything; "Wiki" matches an address containing "wikipedia"
            // because case is ignored.
            val text = constraint?.toString()?.trim().orEmpty()
            val matches = suggestions.filter {
                text.isNotEmpty() && (urlOf(it).contains(text, true) || titleOf(it)?.contains(text, true) == true)
            }
            return FilterResults().apply {
                values = matches
                count = matches.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Missing results or results of another type clear the list.
            shown = results?.values as? List<Any?> ?: emptyList()
            notifyDataSetChanged()
        }

        // A chosen row turns into its address, never its title.
        override fun convertResultToString(resultValue: Any?): CharSequence = urlOf(resultValue)
    }

    private fun urlOf(item: Any?): String = when (item) {
        is HistoryItem -> item.url
        is Bookmark -> item.url
        else -> item?.toString()
    } ?: ""

    private fun titleOf(item: Any?): String? = when (item) {
        is HistoryItem -> item.title
        is Bookmark -> item.title
        else -> null
    }
}
