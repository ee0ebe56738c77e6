/*
 * Shows a bottom sheet whose two buttons hand off to the host activity: one clears data and exits,
 * the other closes all tabs and exits. This fragment is the click listener for both buttons, and
 * onClick picks the action by view id. If the host is not a MainActivity, the safe casts yield
 * null and nothing is called on it.
 */
package app.jalremex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.ui.binding.FragmentExitBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanbetia.webexplorer.R
import com.lanbetia.webexplorer.web2.MainActivity

class ExitDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {
    lateinit var binding: FragmentExitBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_exit, container, false)
        return binding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Listeners are attached here because onCreateView has already assigned the lateinit
        // binding.
        binding.clearData.setOnClickListener(this)
        binding.exit.setOnClickListener(this)
    }

    private fun clearData() {
        val activity = getActivity() as? MainActivity
        activity?.clearDataAndExit()
    }

    fun exitApp() {
        val activity = getActivity() as? MainActivity
        // The sheet is dismissed before the activity closes its tabs; clearData does not dismiss
        // it itself.
        dismiss()
        activity?.closeAllTabsAndExit()
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.clearData) {
            clearData()
        } else if (id == R.id.exit) {
            exitApp()
        }
    }
}
