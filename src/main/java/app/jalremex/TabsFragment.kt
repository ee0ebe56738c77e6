/*
 * Shows the normal tabs as a horizontal, snapping carousel and turns user gestures into tab
 * actions run on the view model. The tabs LiveData feeds the adapter and can scroll back to the
 * tab whose id came in the activity intent. Scrolling updates the title from whichever item the
 * snap helper centres. Selecting, switching, closing and refreshing are launched on GlobalScope,
 * so they are not cancelled with the fragment. View-model events recreate or finish the host
 * activity.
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FragmentNormalTabsBinding
import com.lanbetia.webexplorer.R
import com.lanbetia.webexplorer.tabs.NormalTabsAdapter
import com.lanbetia.webexplorer.web2.MainActivity
import com.lanbetia.webexplorer.web2.TabsViewModel
import com.lanbetia.webexplorer.web2.TabsViewModel.ViewModelEvent
import app.tabs2.TabEntity as Tab
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.tabs.SelectedTabDecoration
import app.tabs.TabSwipeCallback
import app.utils.AppUtils

class TabsFragment : Fragment(), TabSwipeCallback.SwipeListener {
    lateinit var binding: FragmentNormalTabsBinding
    private lateinit var viewModel: TabsViewModel
    private lateinit var normalTabsAdapter: NormalTabsAdapter
    private lateinit var linearSnapHelper: LinearSnapHelper
    private lateinit var scrollListener: TabScrollListener
    /**
     * Size of the latest tab list from the view model, kept for getItemCount.
     */
    private var itemCount = 0
    /**
     * Adapter position of the snapped item whose title is shown; -1 means none yet, so the next
     * snapped position always differs and sets the title.
     */
    private var currentPosition = -1
    private var selectedTabId: String = ""
    /**
     * Set when the user selects a tab, so the list update that follows skips the scroll back to
     * selectedTabId.
     */
    private var selectedScrollPending = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to this fragment rather than to the activity.
        viewModel = ViewModelProvider(this).get(TabsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_normal_tabs, container, false)
        return binding.root
    }

    override fun onSwiped(position: Int) {
        selectTabAt(position)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before the decoration is built, since SelectedTabDecoration takes the id at
        // construction.
        selectedTabId = getActivity()?.intent?.getStringExtra("selected") ?: ""
        normalTabsAdapter = NormalTabsAdapter(requireActivity(), this)
        observeViewModel()
        scrollListener = TabScrollListener()
        linearSnapHelper = LinearSnapHelper()
        binding.recyclerView.setOnScrollListener(scrollListener)
        linearSnapHelper.attachToRecyclerView(binding.recyclerView)
        if (!AppUtils.isTestMode()) {
            binding.recyclerView.addItemDecoration(
                SelectedTabDecoration(
                    view.context,
                    selectedTabId
                )
            )
        }
        binding.recyclerView.setLayoutManager(
            LinearLayoutManager(
                getActivity(),
                RecyclerView.HORIZONTAL,
                false
            )
        )
        val callback = TabSwipeCallback(this)
        binding.recyclerView.setAdapter(normalTabsAdapter)
        val itemTouchHelper = ItemTouchHelper(callback)
        // Swipes are reported through TabSwipeCallback back to onSwiped, which selects the swiped
        // tab.
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)
    }

    private fun observeViewModel() {
        // Bound to the view lifecycle owner, so this observer stops with the view and a new one is
        // added for each new view.
        viewModel.getNormalTabs().observe(getViewLifecycleOwner(), Observer<List<Tab>> { tabs: List<Tab> ->
            if (tabs.isEmpty()) {
                binding.title.setText("")
                // Reset so that the next snapped item sets the title again.
                currentPosition = -1
            }
            normalTabsAdapter.submitList(tabs)
            // Runs after every list update and scrolls to the intent's tab unless a selection is
            // pending.
            scrollToSelectedTab()
            itemCount = tabs.size
        })
        // Observed with the fragment as owner rather than the view owner, so events keep arriving
        // while the view is destroyed; the observer of an earlier view is removed first, so it is
        // not duplicated per view.
        viewModel.getEvents().removeObservers(this)
        viewModel.getEvents().observe(this, Observer<ViewModelEvent> { viewModelEvent: ViewModelEvent ->
            handleTabEvent(
                viewModelEvent
            )
        })
    }

    /**
     * Removes the tabs observer, which is registered with the view lifecycle owner.
     */
    fun unobserveViewModel() {
        viewModel.getNormalTabs().removeObservers(getViewLifecycleOwner())
    }

    inner class TabScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Every scroll step re-checks the snapped item, but the title is rewritten only when
            // its position changes.
            updateTitleForSnappedItem(recyclerView)
        }
    }

    fun selectTabAt(position: Int) {
        selectTab(normalTabsAdapter.getTabAt(position))
    }

    fun selectTab(tabEntity: Tab) {
        // Marked before the launch so the list update caused by this selection does not scroll
        // back to selectedTabId.
        selectedScrollPending = true
        GlobalScope.launch {
            viewModel.selectTab(tabEntity)
        }
    }

    fun getItemCount(): Int {
        return itemCount
    }

    fun getCurrentPosition(): Int {
        return currentPosition
    }

    fun switchTabAt(position: Int) {
        // A position past the end of the list, as with an empty list, loads nothing.
        if (position >= normalTabsAdapter.currentList.size) return
        val tab = normalTabsAdapter.getTabAt(position)
        GlobalScope.launch {
            viewModel.switchTab(tab)
        }
    }

    fun openNewTab() {
        // The tabs observer is removed first, so the refreshed list neither reaches the adapter
        // nor triggers a scroll.
        unobserveViewModel()
        GlobalScope.launch {
            viewModel.refreshTabs()
        }
    }

    private fun updateTitleForSnappedItem(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager ?: return
        // Returns without change when no item is snapped, as with an empty list.
        val snapView = linearSnapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(snapView)
        // Example: scrolling from item 2 to item 3 sets currentPosition to 3 and shows tab 3's
        // title; later scroll events while item 3 stays snapped change nothing.
        if (currentPosition != position) {
            currentPosition = position
            normalTabsAdapter.setTabTitle(binding.title, currentPosition)
        }
    }

    private fun handleTabEvent(event: ViewModelEvent) {
        if (event is ViewModelEvent.Recreate) {
            // Expects the fragment to be attached: a null activity makes this cast throw.
            ActivityCompat.recreate(getActivity() as FragmentActivity)
        } else if (event is ViewModelEvent.FinishRequested) {
            // Finishes with the activity's exit transition, if any, instead of a plain finish.
            ActivityCompat.finishAfterTransition(getActivity() as FragmentActivity)
        }
    }

    // After a tab was selected the next list update does not scroll back to the initially selected tab.
    private fun scrollToSelectedTab() {
        if (!selectedScrollPending) {
            val index = normalTabsAdapter.indexOfTab(selectedTabId)
            binding.recyclerView.scrollToPosition(index)
        }
        // Cleared after every update, so only the one update following a selection skips the
        // scroll.
        selectedScrollPending = false
    }

    fun closeTab(tabEntity: Tab) {
        GlobalScope.launch {
            viewModel.closeTab(tabEntity)
        }
        // Only a tab that has a URL resets the MainActivity session.
        if (tabEntity.url != null) {
            MainActivity.resetSession()
        }
        // The activity finishes right after the close is launched, without waiting for the view
        // model to complete it.
        if (AppUtils.isTestMode()) {
            getActivity()?.finish()
        } else {
            getActivity()?.finishAfterTransition()
        }
    }
}
