/*
 * Lets the user browse two pager pages of tabs, normal tabs on page 0 and private tabs on page 1,
 * and then return to the caller. The pager adapter creates or restores each fragment and stores it
 * in a field. The menu, the new-tab button and the finish path all call into those fields. A
 * page-change listener keeps normalTabsShown matched to the visible page, and finishWithResult
 * reads it to choose which fragment supplies the picked position. The tab-count badge follows a
 * database query observed for the activity's lifetime, and every exit passes through the
 * overridden finish.
 */
package com.lanbetia.webexplorer.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanbetia.webexplorer.R
import com.lanbetia.webexplorer.database.AppDatabase
import app.jalremex.JalreMexFragment
import app.jalremex.TabsFragment
import app.utils.BadgeBitmap
import app.utils.AppUtils.dpToPx
import androidx.core.content.ContextCompat

/**
 * Hosts two pages: page 0 is TabsFragment and page 1 is JalreMexFragment. Both fields stay null
 * until the pager creates that page, so every use checks for null first.
 */
class TabsActivity : AppCompatActivity() {
    var normalTab: TabsFragment? = null
    var incognitoTab: JalreMexFragment? = null

    /**
     * Indexed by tab position in onCreate, so it needs one entry for each page that getCount
     * reports, which is two here.
     */
    private val tabIcons = intArrayOf(
        R.drawable.ic_tab_black_24dp,
        R.drawable.chrome
    )

    private var pager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var tabsButton: ImageButton? = null

    // True while the first (normal tabs) page is shown
    var normalTabsShown = false
    /**
     * Click handler for the new-tab button; it does nothing until page 0 has been created.
     */
    fun openNewTab(v: View?) {
        if (normalTab != null) {
            normalTab!!.openNewTab()
        }
    }

    /**
     * Ends the screen with the tab picked on the visible page. On page 1 a position of -1 sets no
     * result, so the caller gets the default cancelled result; any other value goes back as the
     * "position" extra with RESULT_OK. On page 0 the fragment switches to the tab itself and no
     * result is set, and a negative position is only reported to Crashlytics. If the visible
     * page's fragment does not exist, the activity just finishes.
     */
    fun finishWithResult() {
        if (!normalTabsShown && incognitoTab != null) {
            val position = incognitoTab!!.getCurrentPosition()
            if (position != -1) {
                val returnIntent = Intent()
                returnIntent.putExtra("position", position)
                setResult(Activity.RESULT_OK, returnIntent)
            }
        } else if (normalTabsShown && normalTab != null) {
            val position = normalTab!!.getCurrentPosition()
            if (position >= 0) {
                normalTab!!.switchTabAt(position)
            } else {
                FirebaseCrashlytics.getInstance().recordException(Exception("Array index out of bounds"))
            }
        }
        finish()
    }

    /**
     * Every exit ends here, so the normal-tabs fragment stops observing its view model however the
     * screen closes. The transition comes after super.finish() so that it sets this closing
     * animation.
     */
    override fun finish() {
        if (normalTab != null) normalTab!!.unobserveViewModel()
        super.finish()
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.tab_anim_fade_out)
    }

    inner class TabsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return 2
        }

        /**
         * The pager calls this only when no fragment exists yet for the position, and the new
         * instance is kept in the matching field. Any position other than 0 or 1 throws, which
         * cannot happen while getCount returns 2.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                1 -> {
                    incognitoTab = JalreMexFragment()
                    return incognitoTab!!
                }
                0 -> {
                    normalTab = TabsFragment()
                    return normalTab!!
                }
                else -> throw IllegalArgumentException("No fragment to return")
            }
        }

        // A recreated activity gets its pages back from the FragmentManager without getItem, so
        // the fields are set here too.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = super.instantiateItem(container, position)
            if (page is TabsFragment) normalTab = page
            if (page is JalreMexFragment) incognitoTab = page
            return page
        }
    }

    /**
     * Draws the count as a 24 dp square white badge on the tabs button, so tabsButton must already
     * be assigned in onCreate.
     */
    fun updateTabCountIcon(count: Int) {
        tabsButton!!.setImageBitmap(
            BadgeBitmap.createBadge(
                count,
                dpToPx(24f),
                dpToPx(24f),
                ContextCompat.getColor(this, R.color.white),
                dpToPx(2.5f)
            )
        )
    }

    /**
     * The observer is bound to this activity's lifecycle, so each new tab list redraws the badge
     * with its size; for example, 3 stored tabs draws 3.
     */
    private fun observeTabs() {
        val iconDao = AppDatabase.getInstance(application).iconDao()
        val iconList = iconDao.loadAllTabs()
        iconList.observe(this) { tabs -> updateTabCountIcon(tabs.size) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabs)

        tabsButton = findViewById(R.id.tabs)
        pager = findViewById(R.id.pager)
        pager!!.adapter = TabsPagerAdapter(supportFragmentManager)
        pager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                normalTabsShown = position == 0
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        tabLayout = findViewById(R.id.tab_layout)
        tabLayout!!.setupWithViewPager(pager)
        // After setupWithViewPager, tabCount comes from the adapter, so this visits both tabs and
        // tints each icon white.
        for (i in 0 until tabLayout!!.tabCount) {
            tabLayout!!.getTabAt(i)!!.setIcon(tabIcons[i])

            tabLayout!!.getTabAt(i)!!.icon!!.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)

        }
        observeTabs()
        // An extra of true opens page 1, and the listener then keeps normalTabsShown false. A missing
        // or false extra stays on page 0 with normalTabsShown true.
        normalTabsShown = !(intent?.getBooleanExtra("private_mode", false) ?: false)
        if (!normalTabsShown) pager!!.currentItem = 1
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }


    override fun onStart() {
        super.onStart()
        // Keeps the soft keyboard hidden each time the screen becomes visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    fun more(v: View?) {
        val popupMenu = PopupMenu(this, v!!)
        popupMenu.menuInflater.inflate(R.menu.tabs, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener { menuItem -> handleMenuItem(this, menuItem) }
        // The close-private-tabs item appears only when both pages exist, the normal page has at
        // least one item and the private page has at least one tab.
        popupMenu.menu.findItem(R.id.close_incognito)
            .isVisible = (normalTab != null && normalTab!!.getItemCount() >= 1
                && incognitoTab != null && incognitoTab!!.getTabCount() >= 1)
        popupMenu.show()
    }

    /**
     * Returns true only when the item's action ran. The tab item sends position -1 and finishes
     * directly, without going through finishWithResult. The other items return false while their
     * page's fragment does not exist.
     */
    private fun handleMenuItem(context: TabsActivity, menuItem: MenuItem?): Boolean {
        when (menuItem!!.itemId) {
            R.id.tab -> {
                val returnIntent = Intent()
                returnIntent.putExtra("position", -1)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
                return true
            }
            R.id.new_tab -> {
                if (normalTab != null) {
                    normalTab!!.openNewTab()
                    return true
                }
                return false
            }
            R.id.new_incognito -> {
                if (incognitoTab != null) {
                    incognitoTab!!.openBlankTab()
                    return true
                }
                return false
            }
            R.id.close_incognito -> {
                if (incognitoTab != null) {
                    incognitoTab!!.closePrivateTabs()
                    return true
                }
                return false
            }
        }
        return false
    }

    fun onDoneClick(view: View?) {
        finishWithResult()
    }

    /**
     * Back goes through finishWithResult instead of the default handling, so it picks the visible
     * page's tab just like the done button.
     */
    override fun onBackPressed() {
        finishWithResult()
    }
}
