/*
 * Builds a rating prompt whose constructor starts a coroutine that decides whether to show
 * RateDialog. The check reads the private "rate" preferences on the IO dispatcher, stores a
 * first-seen time in seconds, and after two days calls showRateDialog, which shows the dialog on
 * the main thread. Exceptions go to Crashlytics instead of being thrown.
 */
package app.rating

import android.app.Activity
import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import requests.RequestHelper
import x8.RateDialog

class RatePrompt(private val fragmentManager: FragmentManager, val activity: Activity) : RequestHelper {
    // 2 days
    private val minIntervalSeconds = 172800

    init {
        // With no dispatcher given, the launch runs on Dispatchers.Default, and nothing here
        // cancels the scope when the activity ends.
        val scope = CoroutineScope(SupervisorJob())

        scope.launch {
            try {
                shouldShowRateDialog(activity)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    private suspend fun shouldShowRateDialog(activity: Activity): Boolean {
        withContext(Dispatchers.IO) {
            val sharedPreferences = activity.getSharedPreferences("rate", Context.MODE_PRIVATE)

            // check if rated
            if (sharedPreferences.getBoolean("rated", false)) {
                return@withContext false
            }

            // check timestamp
            val timestamp = sharedPreferences.getLong("timestamp", 0)
            val currentTime = currentTimeSeconds()

            // if timestamp not set, set timestamp
            if (timestamp == 0L) {
                sharedPreferences.edit().putLong("timestamp", currentTime).apply()
                return@withContext false
            }

            // if over min interval, show dialog
            val shouldShowRateDialog = currentTime - timestamp >= minIntervalSeconds

            showRateDialog(shouldShowRateDialog)
        }
        return false
    }

    override suspend fun showRateDialog(shouldShowRateDialog: Boolean) {
        // Fragment transactions must run on the main thread, hence the switch away from IO.
        withContext(Dispatchers.Main) {
            if (shouldShowRateDialog) {
                showDialogFragment(RateDialog())
            }
        }
    }

    private fun currentTimeSeconds(): Long {
        return System.currentTimeMillis() / 1000
    }

    /**
     * Shows a [DialogFragment], replacing any fragment already tagged "dialog".
     */
    private fun showDialogFragment(dialogFragment: DialogFragment): DialogFragment {
        val ft = fragmentManager.beginTransaction()
        val prev: Fragment? = fragmentManager.findFragmentByTag("dialog")

        // Removing the earlier "dialog" fragment in the same transaction stops a second dialog
        // stacking over it.
        if (prev != null) {
            ft.remove(prev)
        }

        dialogFragment.show(ft, "dialog")

        return dialogFragment
    }
}
