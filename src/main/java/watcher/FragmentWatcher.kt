package watcher

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Logs when the activity's fragments (the tab pages among them) are attached and destroyed, so a
 * page that outlives its tab shows in the log.
 */
class FragmentWatcher(fragmentManager: FragmentManager, private val activity: Activity) : FragmentManager.FragmentLifecycleCallbacks() {

    init {
        // true also reports fragments nested in other fragments. Constructing the watcher is
        // enough to register it.
        fragmentManager.registerFragmentLifecycleCallbacks(this, true)
    }

    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        // f.tag is null for a fragment added without a tag, and prints as "null".
        Log.d(TAG, "${activity.localClassName}: attached ${f.javaClass.simpleName} ${f.tag}")
    }

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        Log.d(TAG, "${activity.localClassName}: destroyed ${f.javaClass.simpleName} ${f.tag}")
    }

    companion object {
        private const val TAG = "FragmentWatcher"
    }
}
