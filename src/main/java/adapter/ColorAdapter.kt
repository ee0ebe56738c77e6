/*
 * Shows a fixed set of color choices in a dialog list and applies the one tapped. Each string item
 * is looked up in a table of drawables when its row is bound. A tap hands that string to the
 * settings fragment, sets the recreate flag in AppSessionManager and recreates the hosting
 * activity.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lanbetia.webexplorer.R
import app.ui.binding.ColorBinding
import app.jalremex.SettingsFragment
import core.AppSessionManager

class ColorAdapter(val settingsFragment: SettingsFragment) :
    ListAdapter<String, ColorAdapter.ColorViewHolder>(ColorDiffCallback()) {

    inner class ColorViewHolder(val binding: ColorBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // The listener is attached once, when the holder is created, and not on every bind, so
            // the tapped item is read from the holder's position at tap time.
            binding.colorView.setOnClickListener { selectColor(this, this@ColorAdapter, it) }
        }

        private fun selectColor(holder: ColorViewHolder, adapter: ColorAdapter, v: View?) {
            // A holder that is removed or not yet laid out reports NO_POSITION, and getItem cannot
            // take that value.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            val item = adapter.getItem(holder.adapterPosition)
            adapter.settingsFragment.dismissColorDialog()
            // The color is stored and the recreate flag is set before recreate() runs, so both are
            // in place when the activity is rebuilt.
            adapter.settingsFragment.setColorCode(item)
            AppSessionManager.getInstance().setNeedsRecreate(holder.binding.colorView.context, true)
            // activity is null while the fragment is detached; then nothing is recreated, although
            // the flag stays set.
            adapter.settingsFragment.activity?.recreate()
        }
    }

    class ColorDiffCallback : DiffUtil.ItemCallback<String>() {
        /**
         * Items are plain strings, so identity and content both come down to equality, and two
         * equal strings count as one item.
         */
        override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
            return oldItem == newItem
        }
    }

    private val colorDrawables = hashMapOf(
        "#6b8e23" to R.drawable.border6,
        "#e92639" to R.drawable.border1,
        "#43a047" to R.drawable.border2,
        "#2196f3" to R.drawable.border3,
        "#607d8b" to R.drawable.border4,
        "#424242" to R.drawable.border5
    )

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        val item = getItem(position)
        val colorView = holder.binding.colorView

        // Every submitted string must be a key of colorDrawables, written exactly as it is there;
        // any other string throws NullPointerException here.
        val itemDrawable = colorDrawables[item]!!

        colorView.background =
            ContextCompat.getDrawable(holder.binding.colorView.context, itemDrawable)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val binding = DataBindingUtil.inflate<ColorBinding>(
            LayoutInflater.from(parent.context),
            R.layout.color_dialog_items,
            parent,
            false
        )
        return ColorViewHolder(binding)
    }
}
