package blocking

import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView

/**
 * A section of the site panel, held like a list row: its view, and the popup it shows in, which
 * the section closes once it has acted.
 */
open class WebViewModel(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var dialog: PopupWindow
}
