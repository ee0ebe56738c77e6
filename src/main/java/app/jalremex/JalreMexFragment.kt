/*
 * Shows the private tabs in a horizontal RecyclerView that snaps to one item at a time, and keeps
 * a title text in step with the snapped item. Tab lists from the view model go through updateTabs
 * into the adapter, which then scrolls to the tab whose id came in the activity's "selected"
 * extra. Scroll callbacks ask the snap helper which item is centred and refresh the title. Swipes,
 * selections and close requests are sent to the view model on GlobalScope. onViewCreated creates
 * the adapter before it starts observing, because updateTabs uses that adapter.
 */
package app.jalremex

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.tabs2.TabEntity as Tab
import app.tabs.HorizontalTabAdapter
import app.tabs.SelectedTabDecoration
import app.tabs.TabSwipeCallback
import app.ui.binding.FragmentPrivateTabBinding
import app.utils.AppUtils
import com.lanbetia.webexplorer.R
import com.lanbetia.webexplorer.web2.MainActivity
import com.lanbetia.webexplorer.web2.TabsViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class JalreMexFragment : Fragment(), TabSwipeCallback.SwipeListener {
    /**
     * Set by activateTab and cleared by the next restoreScrollPosition, so the next tab list after
     * a selection leaves the scroll where the user put it.
     */
    private var tabSwitchPending: Boolean = false
    private lateinit var viewModel: TabsViewModel
    lateinit var binding: app.ui.binding.FragmentPrivateTabBinding
    private var tabCount = 0
    /**
     * Adapter position of the snapped item, or -1 before any snap and after an empty list.
     */
    private var currentPosition = -1
    /**
     * Read once per view from the intent. It is an empty string when the extra is missing, and it
     * is used both as the scroll target and by the decoration.
     */
    private var selectedTabId: String = ""
    private lateinit var jalreMexAdapter: HorizontalTabAdapter

    private lateinit var scrollListener: ScrollListener
    private lateinit var linearSnapHelper: LinearSnapHelper

    fun getTabCount(): Int {
        return tabCount
    }

    fun getCurrentPosition(): Int {
        return currentPosition
    }

    inner class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            updateCurrentPosition(recyclerView)
        }

    }


    /**
     * Stops without a change when there is no layout manager or no snapped view. The title is
     * rewritten only when the position changes: moving from item 2 to item 3 writes tab 3's title
     * once, and further scroll callbacks on item 3 do nothing.
     */
    private fun updateCurrentPosition(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager ?: return
        val snapView = linearSnapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(snapView)
        if (currentPosition != position) {
            currentPosition = position
            jalreMexAdapter.setTabTitle(binding.titleText, currentPosition)
        }
    }

    private fun observeViewModel() {
        // Bound to the view lifecycle, so this observer goes away when the view is destroyed.
        viewModel.getPrivateTabs().observe(
            viewLifecycleOwner,
            ::updateTabs
        )

        // Events follow the fragment lifecycle, so they are still delivered while no view exists;
        // the observer of an earlier view is removed first, so a new view adds no second one.
        viewModel.getEvents().removeObservers(this)
        viewModel.getEvents().observe(
            this,
            ::dispatchEvent
        )
    }

    private fun updateTabs(tabs: List<Tab>) {
        // An empty list has no snap view to update the title, so it is cleared here, and the
        // position reset so that the next snapped item sets the title again.
        if (tabs.isEmpty()) {
            binding.titleText.setText("")
            currentPosition = -1
        }

        jalreMexAdapter.submitList(tabs)
        restoreScrollPosition()
        tabCount = tabs.size
    }

    private fun dispatchEvent(event: TabsViewModel.ViewModelEvent) {
        handleUiEvent(event)
    }

    private fun handleUiEvent(event: TabsViewModel.ViewModelEvent) {
        when (event) {
            is TabsViewModel.ViewModelEvent.FinishRequested -> {
                ActivityCompat.finishAfterTransition(activity as FragmentActivity)
            }
            else -> {}
        }
    }

    // The scroll is skipped once after a tab was activated from this list
    private fun restoreScrollPosition() {
        if (!tabSwitchPending) {
            // Runs on every tab list except the one right after a selection, so updates bring the
            // list back to the selected tab.
            val index: Int = jalreMexAdapter.indexOfTab(selectedTabId)
            binding.recyclerView.scrollToPosition(index)
        }
        tabSwitchPending = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to this fragment, so the same view model outlives each view created for it.
        viewModel = ViewModelProvider(this)[TabsViewModel::class.java]
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_private_tab,
            container, false
        )
        return binding.root
    }

    override fun onSwiped(position: Int) {
        selectTabAt(position)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selectedTabId = activity?.intent?.getStringExtra("selected") ?: ""
        jalreMexAdapter = HorizontalTabAdapter(
            requireActivity(),
            this
        )
        observeViewModel()
        scrollListener = ScrollListener()
        linearSnapHelper = LinearSnapHelper()
        // The listener reads linearSnapHelper, which is why the helper is created first.
        binding.recyclerView.setOnScrollListener(scrollListener)
        linearSnapHelper.attachToRecyclerView(binding.recyclerView)
        // In test mode the highlight decoration for the selected tab is not added.
        if (!AppUtils.isTestMode()) {
            binding.recyclerView.addItemDecoration(SelectedTabDecoration(
                view.context, selectedTabId
            ))
        }
        binding.recyclerView.setLayoutManager(
            LinearLayoutManager(
                activity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        )
        // The callback reports swipes back to this fragment through onSwiped.
        val itemTouchHelperCallback: TabSwipeCallback = TabSwipeCallback(this)
        binding.recyclerView.setAdapter(jalreMexAdapter)
        ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(binding.recyclerView)
    }

    fun closePrivateTabs() {
        // Does nothing when the fragment is detached. The launched work is not tied to the
        // fragment's lifecycle.
        val activity = activity ?: return
        GlobalScope.launch {
            viewModel.closePrivateTabs(activity)
        }
    }

    fun selectTabAt(position: Int) {
        val tab = jalreMexAdapter.getTab(position)
        activateTab(tab)
    }

    fun activateTab(tab: Tab) {
        // Set before the launch so that the next tab list delivered finds it.
        tabSwitchPending = true
        GlobalScope.launch {
            viewModel.selectTab(tab)
        }
    }

    fun openBlankTab() {
        // Stops tab updates for this view before the new tab is opened. Only observeViewModel on a
        // newly created view observes the list again.
        unobserveTabs()
        GlobalScope.launch {
            viewModel.openNewTab("", isPrivate = true)
        }
    }

    private fun unobserveTabs() {
        viewModel.getPrivateTabs().removeObservers(viewLifecycleOwner)
    }

    fun closeTab(tab: Tab) {
        GlobalScope.launch {
            viewModel.closeTab(tab)
        }
        // MainActivity is notified only when the closed tab has a url.
        if (tab.url != null) {
            MainActivity.onTabClosed()
        }

        // The activity finishes in both cases, without the transition in test mode.
        if (AppUtils.isTestMode()) activity?.finish()
        else activity?.finishAfterTransition()
    }
}
