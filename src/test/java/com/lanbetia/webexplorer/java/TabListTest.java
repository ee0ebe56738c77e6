package com.lanbetia.webexplorer.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import app.utils.WebStorage2;

import core.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older tab engine, called as the older main screen (util.MainActivity, the tabs' TabHost) calls it. */
@RunWith(RobolectricTestRunner.class)
public class TabListTest {

    public static class Host extends ComponentActivity implements TabHost {}

    private Host host;

    @Before
    public void open() {
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void closeAll() {
        // TabList is static and outlives the test, so its tabs are closed here for the next test.
        TabList.closeAllTabs(host);
    }

    private TabManager add(String url, boolean isPrivate) {
        TabList.addTabWithUrl(url, host, host, isPrivate);
        // The tab just added becomes the current one.
        return TabList.getCurrentTab();
    }

    @Test
    public void closingTabsKeepsTheCurrentTab() {
        add("https://example.com/p", true);
        add("https://example.com/a", false);
        add("https://example.com/b", false);
        add("https://example.com/c", false);
        add("https://example.com/e", false);
        // The order is p, a, b, c, e, d, with d current at 5. Closing b, p, a, then c leaves e and
        // d.
        TabManager current = add("https://example.com/d", false);

        TabList.closeTab(2, host);                      // a tab left of the current one
        assertSame(current, TabList.getCurrentTab());
        TabList.closeJalreMex(host, host);              // the private tab at 0
        assertSame(current, TabList.getCurrentTab());
        TabList.closeTab(0, host);                      // the first tab
        assertSame(current, TabList.getCurrentTab());
        TabList.closeTabSelectingNeighbor(0, host);     // the first tab, as a page closes its window
        assertSame(current, TabList.getCurrentTab());
        assertEquals(2, TabList.getTabCount());
    }

    @Test
    public void savingKeepsTabsBesideOneWithoutUrl() throws InterruptedException {
        add("https://example.com/a", false);
        add("https://example.com/b", false);
        TabList.trimMemory();                           // tab a is unloaded with its state
        TabList.selectTab(0, host);                     // and rebuilt from it: its WebView has no URL yet

        TabList.saveTabs(host);
        Bundle saved = null;
        // saveTabs writes in the background. Poll for up to 5 s (100 × 50 ms) until "currentTab"
        // shows the write is done.
        for (int i = 0; i < 100 && (saved == null || !saved.containsKey("currentTab")); i++) {
            Thread.sleep(50);
            saved = WebStorage2.loadBundle("WEBVIEW_SAVED_STATE", host);
        }
        assertNotNull(saved);
        // Tab a has no URL, yet b keeps its slot WEBVIEW_1.
        assertEquals("https://example.com/b", saved.getBundle("WEBVIEW_1").getString("url"));
    }
}
