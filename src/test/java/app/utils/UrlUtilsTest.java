package app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    private static final String SEARCH = "https://www.google.com/search?q=%s";

    @Test
    public void addressBarInputBecomesUrlOrSearch() {
        assertEquals("https://example.com/a?b=1", UrlUtils.toFullUrl("  https://example.com/a?b=1 ", true, SEARCH));
        assertEquals("http://example.com/", UrlUtils.toFullUrl("example.com", true, SEARCH));
        // Spaces in the search words become + in the query.
        assertEquals("https://www.google.com/search?q=red+apples", UrlUtils.toFullUrl("red apples", true, SEARCH));
        // Without the search fallback, words give no URL.
        assertEquals("", UrlUtils.toFullUrl("red apples", false, SEARCH));
        assertEquals("", UrlUtils.toFullUrl("   ", false, SEARCH));
    }
}
