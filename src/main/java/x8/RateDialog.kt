/*
 * Shows the rating prompt and keeps its answer in the "rate" preferences file. The positive button
 * sets "rated" and opens the app's store listing; the negative one stores the current time, in
 * seconds, under "timestamp".
 */
package x8

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lanbetia.webexplorer.R

/**
 * Asks the user to rate the app. Rating opens the store listing and records it (prefs rate/rated),
 * so RatePrompt asks no more; "later" restarts the two days it waits.
 */
class RateDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val prefs = activity.getSharedPreferences("rate", Context.MODE_PRIVATE)
        return MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_now) { _, _ ->
                prefs.edit().putBoolean("rated", true).apply()
                // "rated" is written before the store is opened, so it is kept even if opening the
                // store throws.
                openStore(activity)
            }
            .setNegativeButton(R.string.rate_later) { _, _ ->
                prefs.edit().putLong("timestamp", System.currentTimeMillis() / 1000).apply()
            }
            .create()
    }

    private fun openStore(context: Context) {
        // The market: URI is handled by an installed store app. When no activity takes it,
        // startActivity throws ActivityNotFoundException and the same listing is opened as a web
        // page.
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        try {
            context.startActivity(market)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)))
        }
    }
}
