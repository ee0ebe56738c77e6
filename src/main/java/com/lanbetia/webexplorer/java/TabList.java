/*
 * Keeps the browser's open tabs as static state: a list of TabManager entries, the selected
 * position and a tab count kept beside the list, where each entry's tabIndex and its controller's
 * index are expected to equal its list position. Adding a tab builds a BrowserTab, wraps it,
 * inserts it, shifts later indexes up, initialises it, hides the old WebView and notifies the
 * TabHost. Closing stops loading, deletes the thumbnail, destroys the controller, removes the
 * entry and shifts later indexes down; closing the last tab saves state and finishes the activity.
 * saveTabs writes the tabs into one Bundle, and trimMemory unloads background controllers after
 * saving their state so selectTab can rebuild them.
 */
package com.lanbetia.webexplorer.java;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.Toast;

import app.utils.WebStorage2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.util.MainActivity;

import browser.BrowserTab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import core.AppSessionManager;
import core.TabHost;

public abstract class TabList {

    /**
     * The only place in this class that raises changeCount; getChangeCount reads it.
     */
    public static void bumpChangeCount() {
        changeCount++;
    }


    /**
     * Compares the stored tabIndex fields, not object identity, so it depends on those fields
     * matching list positions; neither argument may be null.
     */
    public static boolean isSameTab(TabManager tab, TabManager lastTab) {
        return tab.getTabIndex() == lastTab.getTabIndex();
    }

    /**
     * The start page setting chooses the tab: "default" and any unrecognised value open a blank
     * start page tab, "blank" opens about:blank, and "custom" opens the stored URL. Returns false
     * when the 60-tab limit stops the add.
     */
    public static boolean openStartPage(TabHost tabObserver, Context context, boolean isPrivate) {
        String startPageSetting = AppSessionManager.getInstance().getHomepage(context);
        boolean result;

        if (startPageSetting.equalsIgnoreCase("default")) {
            result = addBlankTab(tabObserver, context, isPrivate);
        } else if (startPageSetting.equalsIgnoreCase("blank")) {
            result = addTabWithUrl("about:blank", tabObserver, context, isPrivate);
        } else if (startPageSetting.equalsIgnoreCase("custom")) {
            // The custom URL lives in its own "custom_url" preferences file; an empty value falls
            // back to about:blank.
            String customUrl = context.getSharedPreferences("custom_url", Context.MODE_PRIVATE).getString("url", "");
            if (customUrl.isEmpty())
                customUrl = "about:blank";
            result = addTabWithUrl(customUrl, tabObserver, context, isPrivate);

        } else {
            result = addBlankTab(tabObserver, context, isPrivate);
        }

        return result;
    }

    /**
     * Tabs without a controller are skipped inside TabManager.setPaused.
     */
    public static void setAllPaused(boolean paused) {
        for (TabManager tab : tabs) {
            tab.setPaused(paused);
        }
    }

    /**
     * Negative positions are ignored and positions past the list are reported as non-fatal and
     * ignored. A tab whose controller was destroyed, for example by trimMemory, is rebuilt from
     * its saved state, which needs the observer to be an Activity.
     */
    public static void selectTab(int num, TabHost observer) {
        if (num < 0)
            return;

        TabManager tab = getTab(num);
        if (tab == null) {
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException("An Error occured while opening tab, tab is null"));
            return;
        }
        if (tab.controller == null) {
            tab.attachController((Activity) observer);
        }

        // Must run before currentIndex changes, because it hides the WebView at the old current
        // position.
        hideWebView(currentIndex);

        BrowserTab controller = tab.getController();
        observer.onTabAdded(controller.getWebView(), controller);
        currentIndex = num;
    }

    /**
     * The current tab is resumed first and is then paused again together with every other tab in
     * the loop.
     */
    public static void pauseAll() {
        TabManager currentTab = getCurrentTab();
        if (currentTab != null) {
            currentTab.resumeTab();
        }
        for (TabManager tabManager : tabs) {
            tabManager.pauseTab();
        }
    }

    /**
     * Builds one Bundle keyed "WEBVIEW_<position>" and writes it asynchronously under
     * "WEBVIEW_SAVED_STATE". The stored lastActiveDate is carried over from the previous save when
     * present, so it only becomes the current time when nothing was saved before or when no tab
     * produced an entry.
     */
    public static void saveTabs(Context context) {

        if (context == null) {
            return;
        }
        Calendar lastActiveDate = Calendar.getInstance();

        Bundle lastState = WebStorage2.loadBundle("WEBVIEW_SAVED_STATE", context);
        if (lastState != null) {
            Serializable serializable = lastState.getSerializable("lastActiveDate");
            if (serializable != null)
                lastActiveDate = (Calendar) serializable;
        }

        Bundle bundle = new Bundle(ClassLoader.getSystemClassLoader());
        for (int i = 0; i < getTabCount(); i++) {

            TabManager tab = getTab(i);
            if (tab == null)
                continue;

            BrowserTab tabController = tab.getController();
            // The single & evaluates isStartPage() even without a controller; TabManager then
            // returns its stored flag.
            boolean isLoadedPage = tabController != null & !tab.isStartPage();
            // The && keeps isSuspended() from being called on a null controller; together with the
            // check below, a loaded page that is suspended gets no entry.
            boolean isSuspended = isLoadedPage && tabController.isSuspended();

            if (isLoadedPage && isSuspended)
                continue;

            // Null when the tab has no controller, which is how unloaded tabs are told apart
            // below.
            WebView webView = getWebView(i);

            // A tab without a controller keeps its earlier saved state
            if (webView == null && tab.controller == null) {
                Bundle oldBundle = tab.getSavedState();
                if (oldBundle != null) {
                    bundle.putBundle("WEBVIEW_" + i, oldBundle);
                    continue;
                }
            }


            // Keys use the list position i, so skipped tabs leave gaps: with two tabs where tab 0
            // is suspended, only "WEBVIEW_1" is written.
            Bundle outState = new Bundle(ClassLoader.getSystemClassLoader());
            if (webView != null) {

                // A page with no URL yet is skipped, like a suspended tab; the other tabs are still
                // written.
                if (TextUtils.isEmpty(webView.getUrl()))
                    continue;

                // Fills outState with the WebView's back/forward history before the extra keys are
                // added to it.
                WebBackForwardList stateList = webView.saveState(outState);

                // An early return: a null history result drops the save for all tabs.
                if (stateList == null)
                    return;

                if (stateList.getSize() == 0)
                    Log.w(TabList.class.getSimpleName(), "Failed to save back/forward list for " + webView.getUrl());

                outState.putString("url", webView.getUrl());
                outState.putString("url_title", webView.getTitle());
                outState.putBoolean("isPrivateTab", tab.isPrivate());
                outState.putString("thumbnail", tab.getThumbnail());
                bundle.putBundle("WEBVIEW_" + i, outState);

            } else {
                // Reached when there is no WebView and no earlier saved state; the tab is stored
                // only as a start page.
                outState.putBoolean("isstartpage", true);
                bundle.putBundle("WEBVIEW_" + i, outState);
            }
        }


        // Only a non-empty bundle records which tab was selected.
        if (!bundle.isEmpty()) {
            bundle.putSerializable("lastActiveDate", lastActiveDate);
            bundle.putInt("currentTab", TabList.getCurrentIndex());
            WebStorage2.saveBundleAsync(context, bundle, "WEBVIEW_SAVED_STATE");
        } else {
            // With no entries a single start page tab is written at position 0, no "currentTab"
            // key is stored, and the date is reset to now.
            Bundle outState = new Bundle(ClassLoader.getSystemClassLoader());
            outState.putBoolean("isstartpage", true);
            bundle.putBundle("WEBVIEW_0", outState);

            lastActiveDate = Calendar.getInstance();
            bundle.putSerializable("lastActiveDate", lastActiveDate);
            WebStorage2.saveBundleAsync(context, bundle, "WEBVIEW_SAVED_STATE");
        }
    }


    /**
     * Does nothing when there are no tabs; an unloaded current tab also ignores the URL.
     */
    public static void loadUrlInCurrent(String url) {
        TabManager currentTab = getCurrentTab();
        if (currentTab == null)
            return;

        currentTab.loadUrl(url);
    }

    /**
     * The context must implement TabHost. With several tabs, closing the current one moves the
     * selection left, or to position 1 when closing position 0; after removal the index drops by
     * one if it lies past num. Example with four tabs, current 0, close 0: currentIndex becomes 1,
     * then 1 > 0 gives 0, the former second tab. Only the index changes; the observer gets
     * onTabSwitched but not the newly selected WebView.
     */
    public static void closeTab(int num, Activity context) {
        TabHost tabObserver = (TabHost) context;

        if (tabs.size() > 1) {

            if (num == getCurrentIndex()) {
                if (num >= 1) {
                    currentIndex = num - 1;
                } else {
                    currentIndex = num + 1;
                }
            }


            WebView view = getWebView(num);
            if (view != null) {
                view.stopLoading();
            }

            tabs.get(num).deleteThumbnail(context);
            tabs.get(num).destroyController();
            tabs.remove(num);
            tabCount--;

            if (getCurrentIndex() > num)
                currentIndex--;


            // Equivalent to num < tabCount, true only when tabs followed the removed one; closing
            // position 2 of three tabs leaves tabCount 2 and skips renumbering.
            if (num + 1 < tabCount + 1) {

                // Every entry now at position i or later moved left by one, so both its controller
                // index and its tabIndex drop by one to match.
                for (int i = num; i < getTabCount(); i++) {

                    BrowserTab tab = getTabController(i);
                    if (tab != null)
                        tab.index--;


                    TabManager manager = getTab(i);
                    if (manager != null) {
                        manager.setTabIndex(manager.getTabIndex() - 1);
                    }
                }
            }
        } else if (tabs.size() == 1) {
            tabs.get(num).deleteThumbnail(context);
            tabs.get(num).destroyController();
            tabs.clear();
            tabCount = 0;
            saveTabs(context);
            context.finish();
        }

        // Receives the count after the change, 0 when the last tab was closed.
        tabObserver.onTabSwitched(tabCount);
    }

    /**
     * The same limit of 60 that the add methods check.
     */
    public static boolean canAddTab() {
        return tabCount < 60;
    }

    /**
     * Reads "homepage" from the default preferences, not from AppSessionManager as openStartPage
     * does. "default", "Favourites" and "bookmark" show the start page in the current tab, "blank"
     * and "custom" load a URL into it, and any other value does nothing. The context must be an
     * Activity.
     */
    public static void openHomepage(TabHost observer, Context context, boolean isPrivate) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        String homePage = prefs.getString("homepage", "default");
        if (homePage.equalsIgnoreCase("default")
                || homePage.equalsIgnoreCase("Favourites")) {
            openInCurrentTab(true, (Activity) context, observer, null, isPrivate);
        } else if (homePage.equalsIgnoreCase("bookmark")) {
            openInCurrentTab(true, (Activity) context, observer, null, isPrivate);
        } else if (homePage.equalsIgnoreCase("blank")) {
            openInCurrentTab(false, (Activity) context, observer, "about:blank", isPrivate);
        } else if (homePage.equalsIgnoreCase("custom")) {
            String customUrl = context.getSharedPreferences("custom_url", Context.MODE_PRIVATE).getString("url", "");
            if (customUrl.isEmpty())
                customUrl = "about:blank";
            openInCurrentTab(false, (Activity) context, observer, customUrl, isPrivate);
        }
    }

    /**
     * Reuses the current tab instead of adding one; its controller must be loaded. Setting
     * tabIndex to the value just read leaves it unchanged.
     */
    public static void openInCurrentTab(boolean openFavoritesPage, Activity context, TabHost tabObserver, String url, boolean isPrivate) {

        TabManager tab = getCurrentTab();
        if (tab == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Tab should not be null at this stage"));
            return;
        }
        int tabIndex = tab.getTabIndex();
        BrowserTab controller = tab.getController();
        WebView webView = controller.getWebView();

        if (openFavoritesPage) {
            controller.setSelected(true);
            tab.setStartPage(true);
            tab.setTabIndex(tabIndex);
            controller.openStartPage();
        } else {
            controller.loadUrl(url);
            tab.setController(controller);
            tab.setStartPage(false);
            tab.setTabIndex(tabIndex);
        }

        // Hands the same WebView to the observer again so it is shown after the change.
        tabObserver.onTabAdded(webView, controller);
    }


    /**
     * Does nothing without a current tab or when it already shows the start page. An
     * IllegalStateException from the controller or observer is caught and ignored.
     */
    public static void restoreCurrentTab(TabHost tabObserver, Activity context, boolean isPrivate) {
        try {
            TabManager tab = getCurrentTab();
            if (tab == null)
                return;

            if (tab.isStartPage())
                return;

            BrowserTab controller = tab.getController();
            controller.openStartPage();
            controller.setSelected(true);
            tabObserver.onSearchCancelled();
        } catch (IllegalStateException e) {

        }

    }

    /**
     * Clears find-in-page highlights in the current WebView; unloaded tabs are skipped.
     */
    public static void clearSearchMatches() {

        TabManager currentTab = getCurrentTab();

        if (currentTab == null)
            return;

        BrowserTab tab = currentTab.getController();
        if (tab != null) {
            WebView webView = tab.getWebView();
            webView.clearMatches();
        }
    }

    /**
     * Closes every private tab. The first non-private tab is found first to take over the
     * selection; when every tab is private, closeAllTabs runs instead and finishes the activity.
     * Example: tabs [private, normal, private], current 2: removing position 0 moves current to 1
     * and the replacement to 0; the last private tab, now at 1, is current, so position 0 is
     * selected and then position 1 is removed.
     */
    public static void closeJalreMex(Context context, TabHost tabObserver) {
        int replacementTab = -1;
        int i = 0;

        for (TabManager tab : tabs) {
            if (!tab.isPrivate()) {
                replacementTab = i;
                break;
            }
            i++;
        }

        if (replacementTab < 0) {
            closeAllTabs((Activity) context);
            return;
        }

        // Removal goes through the iterator so the list can change while it is walked.
        Iterator<TabManager> iterator = tabs.iterator();
        while (iterator.hasNext()) {
            TabManager tab = iterator.next();
            if (!tab.isPrivate())
                continue;

            // Uses tabIndex as the list position, which the renumbering below keeps true for tabs
            // not yet visited.
            int num = tab.getTabIndex();

            if (num == getCurrentIndex()) {
                // The static flag on the other MainActivity class is cleared before the switch;
                // applyPreferences needs the context to be this package's MainActivity.
                com.lanbetia.webexplorer.web2.MainActivity.isPrivateMode = false;
                // replacementTab moves down with each removal before it (below), so it still
                // names the first non-private tab.
                selectTab(replacementTab, tabObserver);
                ((MainActivity) context).applyPreferences();
            }

            WebView view = getWebView(num);
            if (view != null) {
                view.stopLoading();
            }

            tab.deleteThumbnail(context);
            tab.destroyController();
            iterator.remove();
            tabCount--;


            // Removing a tab before the current one shifts the current index left by one to stay
            // on the same tab; the replacement tab's index shifts the same way.
            if (getCurrentIndex() > num)
                currentIndex--;
            if (replacementTab > num)
                replacementTab--;

            // Same renumbering as in closeTab: later entries shift down one position.
            if (num + 1 < tabCount + 1) {

                for (int i2 = num; i2 < getTabCount(); i2++) {

                    BrowserTab tab2 = getTabController(i2);
                    if (tab2 != null)
                        tab2.index--;


                    TabManager manager2 = getTab(i2);
                    if (manager2 != null) {
                        manager2.setTabIndex(manager2.getTabIndex() - 1);
                    }
                }
            }


            // The observer is told the new count after each removed tab.
            tabObserver.onTabSwitched(tabCount);
        }
    }

    /**
     * Each call closes the current tab; once one tab remains, closeTab clears the list, saves and
     * finishes the activity, and tabCount reaches 0 to end the loop.
     */
    public static void closeAllTabs(Activity context) {
        while (getTabCount() > 0) {
            closeTab(getCurrentIndex(), context);
        }
    }


    /**
     * Like closeTab, but when the current tab is closed the neighbour is selected through
     * selectTab first, so its WebView is handed to the observer and the old one hidden. Example:
     * current 0, close 0: selectTab(1) sets current to 1, removal at 0 then brings it back to 0.
     */
    public static void closeTabSelectingNeighbor(int num, Activity context) {

        TabHost tabObserver = (TabHost) context;

        if (tabs.size() > 1) {

            if (num == getCurrentIndex()) {
                if (num >= 1) {
                    selectTab(num - 1, tabObserver);
                } else {
                    selectTab(num + 1, tabObserver);
                }
            }


            WebView view = getWebView(num);
            if (view != null) {
                view.stopLoading();
            }


            tabs.get(num).deleteThumbnail(context);
            tabs.get(num).destroyController();
            tabs.remove(num);
            tabCount--;


            if (getCurrentIndex() > num)
                currentIndex--;

            if (num + 1 < tabCount + 1) {

                for (int i = num; i < getTabCount(); i++) {

                    BrowserTab tab = getTabController(i);
                    if (tab != null)
                        tab.index--;


                    TabManager manager = getTab(i);
                    if (manager != null) {
                        manager.setTabIndex(manager.getTabIndex() - 1);
                    }
                }


            }

        } else if (tabs.size() == 1) {
            tabs.get(num).deleteThumbnail(context);
            tabs.get(num).destroyController();
            tabs.clear();
            tabCount = 0;
            saveTabs(context);
            context.finish();
        }

        tabObserver.onTabSwitched(tabCount);
    }


    /**
     * Null or empty URLs and the 60-tab limit stop the add. The tab is inserted right after the
     * current one, which must exist, without changing the selection. Example with three tabs and
     * current 1: the new tab goes to position 2 and the former tab 2 becomes 3.
     */
    public static void addTabNextToCurrent(String url, TabHost tabObserver, Context context, boolean isPrivate) {
        if (url == null)
            return;

        if (url.isEmpty())
            return;

        if (tabCount >= 60) {
            Toast.makeText(context, context.getString(R.string.max_tabs_warning), Toast.LENGTH_LONG).show();
            return;
        }

        // Counted before insertion so the loop bound below already includes the new tab.
        tabCount++;
        int position = getCurrentTab().getTabIndex() + 1;


        BrowserTab controller = new BrowserTab((Activity) context, url, tabObserver, position, isPrivate);
        tabs.add(position, new TabManager(controller, false, position));

        for (int i = position + 1; i < getTabCount(); i++) {

            BrowserTab tab = getTabController(i);
            if (tab != null)
                tab.index++;


            TabManager manager = getTab(i);
            if (manager != null) {
                manager.setTabIndex(manager.getTabIndex() + 1);
            }
        }

        controller.init();

        tabObserver.onNewTabOpened(tabCount, controller, position);
    }


    /**
     * Appends a tab for the URL at the end and selects it; returns false for an empty URL or when
     * 60 tabs are open.
     */
    public static boolean addTabWithUrl(String url, TabHost tabObserver, Context context, boolean isPrivate) {
        if (TextUtils.isEmpty(url))
            return false;

        if (tabCount >= 60) {
            Toast.makeText(context, context.getString(R.string.max_tabs_warning), Toast.LENGTH_LONG).show();
            return false;
        }
        tabCount++;

        BrowserTab controller = new BrowserTab((Activity) context, url, tabObserver, tabCount - 1, isPrivate);
        tabs.add(new TabManager(controller, false, tabCount - 1));
        controller.init();

        // currentIndex is null before the first tab, so there is nothing to hide then.
        if (currentIndex != null)
            hideWebView(currentIndex);
        currentIndex = tabCount - 1;

        tabObserver.onTabSelected(tabCount, controller);

        return true;
    }

    /**
     * Appends a start page tab at the end and selects it; returns false only at the 60-tab limit.
     */
    public static boolean addBlankTab(TabHost tabObserver, Context context, boolean isPrivate) {

        if (tabCount >= 60) {
            Toast.makeText(context, context.getString(R.string.max_tabs_warning), Toast.LENGTH_LONG).show();
            return false;
        }
        tabCount++;

        BrowserTab browserTab = new BrowserTab((Activity) context, tabObserver, tabCount - 1, isPrivate);
        tabs.add(new TabManager(browserTab, true, tabCount - 1));
        browserTab.init();

        if (currentIndex != null)
            hideWebView(currentIndex);
        currentIndex = tabCount - 1;

        tabObserver.onTabSelected(tabCount, browserTab);

        return true;
    }

    /**
     * Inserts a tab after the current one, which must exist, for a window request carried in
     * resultMsg, and selects it. The message is handed over last, after the controller is
     * initialised and the observer has the tab.
     */
    public static void addTabFromMessage(Message resultMsg, TabHost tabObserver, Context context, boolean isPrivate) {

        if (tabCount >= 60) {
            Toast.makeText(context, context.getString(R.string.max_tabs_warning), Toast.LENGTH_LONG).show();
            return;
        }
        tabCount++;
        TabManager lastTab = getCurrentTab();
        int position = lastTab.getTabIndex() + 1;

        BrowserTab controller = new BrowserTab((Activity) context, tabObserver, position, isPrivate);
        tabs.add(position, new TabManager(controller, false, position));

        for (int i = position + 1; i < getTabCount(); i++) {

            BrowserTab tab = getTabController(i);
            if (tab != null)
                tab.index++;


            TabManager manager = getTab(i);
            currentIndex = isSameTab(manager, lastTab) ? currentIndex + 1 : currentIndex;
            manager.setTabIndex(manager.getTabIndex() + 1);
        }

        controller.init();

        if (currentIndex != null)
            hideWebView(currentIndex);
        currentIndex = position;
        tabObserver.onTabSelected(tabCount, controller);
        controller.openFromMessage(resultMsg);
    }


    /**
     * Moves to the next find-in-page match in the current tab; nothing happens without a loaded
     * current tab.
     */
    public static void findNext() {
        TabManager tab = getCurrentTab();

        if (tab == null)
            return;

        BrowserTab controller = tab.getController();
        if (controller != null) {
            WebView webView = controller.getWebView();
            webView.findNext(true);
        }
    }


    /**
     * Moves to the previous match; findNext(false) searches backwards.
     */
    public static void findPrevious() {

        TabManager tab = getCurrentTab();

        if (tab == null)
            return;

        BrowserTab controller = tab.getController();
        if (controller != null) {
            WebView webView = controller.getWebView();
            webView.findNext(false);
        }

    }


    /**
     * Positions here are what tabIndex, controller index and currentIndex refer to.
     */
    private static ArrayList<TabManager> tabs = new ArrayList<>();
    /**
     * Null until the first tab is added; getCurrentIndex reports that as -1.
     */
    private static Integer currentIndex;
    /**
     * Kept beside tabs.size(); every add and close changes both.
     */
    private static int tabCount;
    /**
     * Stops trimMemory from re-entering while it runs.
     */
    private static boolean freeingMemory = false;
    private static Integer changeCount = 0;


    /**
     * Returns the live list, so changes by callers affect this class's state.
     */
    public static ArrayList<TabManager> getTabs() {
        return tabs;
    }

    /**
     * Null only for an empty list; otherwise currentIndex must already be set.
     */
    public static TabManager getCurrentTab() {
        return (tabs.size() == 0) ? null : tabs.get(currentIndex);
    }

    public static int getCurrentIndex() {
        return (currentIndex == null) ? -1 : currentIndex;
    }

    /**
     * num must be a list position; getTab returns null past the end.
     */
    public static BrowserTab getTabController(int num) {
        return getTab(num).getController();
    }

    public static Integer getChangeCount() {
        return changeCount;
    }

    public static int getTabCount() {
        return tabCount;
    }

    /**
     * Null for positions at or past the end; negative positions throw from ArrayList.get.
     */
    public static TabManager getTab(int position) {
        return (position >= tabs.size()) ? null : tabs.get(position);
    }

    /**
     * Null when the position is out of range or the tab is unloaded.
     */
    public static WebView getWebView(int position) {

        if (getTab(position) == null)
            return null;

        BrowserTab tab = getTab(position).getController();

        return (tab != null) ? tab.getWebView() : null;
    }

    /**
     * Unloads up to round(count × 0.7) background tabs, saving each one's web state first so
     * selectTab can rebuild it. Example: 10 tabs give a limit of 7; the current tab is always
     * skipped and tabs already unloaded do not count.
     */
    public static void trimMemory() {
        if (freeingMemory)
            return;
        freeingMemory = true;
        int unloadLimit = (int) Math.round(getTabCount() * 0.7);
        int count = 0;

        for (TabManager tab : tabs) {

            if (isSameTab(tab, getCurrentTab()))
                continue;

            if (tab.controller != null) {
                tab.saveWebState();
                tab.destroyController();

                if (++count >= unloadLimit)
                    break;

            }
        }

        TabManager currentTab = getCurrentTab();
        if (currentTab != null) {
            BrowserTab tab = currentTab.getController();

            if (tab != null) {
                // The current tab stays loaded and only has its WebView asked to free memory.
                tab.getWebView().freeMemory();
            }
        }
        freeingMemory = false;
    }

    /**
     * Unloaded tabs are skipped.
     */
    public static void setTextZoomForAll(int textZoom) {
        for (TabManager tab : tabs) {

            BrowserTab controller = tab.getController();

            if (controller == null)
                continue;

            controller.getWebView().getSettings().setTextZoom(textZoom);
        }
    }

    /**
     * INVISIBLE hides the WebView without removing it from layout. A position past the list is
     * reported as non-fatal.
     */
    private static void hideWebView(int oldIndex) {
        TabManager oldTab = getTab(oldIndex);

        if (oldTab == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Tab is null"));
            return;
        }

        BrowserTab tab = oldTab.getController();
        if (tab != null)
            tab.getWebView().setVisibility(View.INVISIBLE);
    }
}
