/*
 * Runs a content-blocking panel: a switch bound to the current fragment's desktop-mode flag, a
 * help button that animates only in test mode, and a tracker-count label. On creation a
 * GlobalScope coroutine reads the tracker count from the fragment's loading state and shows it,
 * and refreshCount pushes later counts. Toggling the switch sets desktop mode, updates the allow
 * list on the IO dispatcher, then dismisses the dialog and reloads the page after 250 ms. Every
 * label write switches to the main dispatcher, because the coroutines start on background threads.
 */
package blocking

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import app.utils.AppUtils

import animations.ViewUtils

import com.lanbetia.webexplorer.R
import com.lanbetia.webexplorer.web2.MainActivity

import adblock.AllowList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.net.MalformedURLException
import java.net.URL

class BlockingViewHolder(itemView: View, activity: Activity) : WebViewModel(itemView),
    CompoundButton.OnCheckedChangeListener {

    /**
     * The cast throws ClassCastException if the holder is built with any Activity other than
     * MainActivity.
     */
    val activity: MainActivity = activity as MainActivity
    private val trackersCountView: TextView

    init {

        val blockingSwitch = itemView.findViewById<SwitchCompat>(R.id.blocking_switch)!!
        // With no current fragment the switch starts unchecked.
        blockingSwitch.isChecked = this.activity.currentFragmentOrNull()?.isDesktopMode ?: false
        // The listener is attached after isChecked is set, so the initial value does not fire
        // onCheckedChanged and trigger a reload.
        blockingSwitch.setOnCheckedChangeListener(this)

        val helpImg = itemView.findViewById<ImageButton>(R.id.help_trackers)!!
        if (AppUtils.isTestMode()) ViewUtils.startAnimation(helpImg)
        else ViewUtils.stopAnimation(helpImg)
        trackersCountView = itemView.findViewById(R.id.trackers_count)!!

        // The count stays 0 when there is no fragment or no loading state value yet.
        GlobalScope.launch {
            var trackersCount = 0
            val fragment = this@BlockingViewHolder.activity.currentFragmentOrNull()
            if (fragment != null) {
                if (fragment.hasView() != null) {
                    val value = fragment.viewModel.loadingStateLiveData.value
                    if (value != null) trackersCount = value.trackersCount
                }
            }
            updateTrackerCount(trackersCount)
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        activity.currentFragmentOrNull()?.setDesktopMode(isChecked)
        val currentUrl: String = activity.currentFragmentOrNull()?.currentUrl ?: ""
        var domain: String? = currentUrl
        try {
            domain = URL(currentUrl).host
        } catch (ignored: MalformedURLException) {
            // keep the whole URL when it cannot be parsed
        }
        val finalDomain = domain ?: currentUrl
        // Nothing waits for this write before the delayed reload below.
        GlobalScope.launch {
            // Switch off puts the domain on the allow list, and switch on takes it off.
            if (!isChecked) {
                addToAllowList(finalDomain)
            } else {
                removeFromAllowList(finalDomain)
            }
        }
        // The delay runs on the main looper, so dismissAndRefresh touches views on the UI thread.
        Handler(Looper.getMainLooper()).postDelayed({
            dismissAndRefresh()
        }, 250)
    }

    private suspend fun addToAllowList(domain: String) = withContext(Dispatchers.IO) {
        // The contains check keeps the same domain from being added twice.
        if (AllowList.getAllowList(itemView.context).contains(domain)) return@withContext
        AllowList.add(itemView.context, domain)
    }

    private suspend fun removeFromAllowList(domain: String) = withContext(Dispatchers.IO) {
        if (AllowList.getAllowList(itemView.context).contains(domain)) AllowList.remove(
            itemView.context, listOf(
                domain
            )
        )
    }

    private suspend fun showCount(view: TextView, count: Int) {
        withContext(Dispatchers.Main) {
            view.text = count.toString()
        }
    }

    private suspend fun showDisabledLabel(view: TextView) {
        withContext(Dispatchers.Main) {
            view.setText(R.string.content_blocking_disabled)
        }
    }

    private fun dismissAndRefresh() {
        this.dialog.dismiss()
        activity.currentFragmentOrNull()?.reloadPage()
    }

    /**
     * Can be called from any thread, because updateTrackerCount moves to the main dispatcher.
     */
    fun refreshCount(count: Int) {
        GlobalScope.launch {
            updateTrackerCount(count)
        }
    }

    private suspend fun updateTrackerCount(count: Int) {
        withContext(Dispatchers.Main) {
            trackersCountView.text = count.toString()
            // If desktop mode is off or there is no fragment, the number written above is replaced
            // by the disabled label.
            if (activity.currentFragmentOrNull()?.isDesktopMode ?: false) {
                showCount(trackersCountView, count)
            } else {
                showDisabledLabel(trackersCountView)
            }
        }
    }
}
