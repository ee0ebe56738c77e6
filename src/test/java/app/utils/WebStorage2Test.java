/*
 * Checks two WebStorage2 storage rules under Robolectric. Icons saved with a bookmark or a saved
 * page are found again by URL. An offline page that is listed in the store loses its file when it
 * is removed.
 */
package app.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.AppSessionManager;

@RunWith(RobolectricTestRunner.class)
public class WebStorage2Test {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void iconsAreFoundUnderTheNameTheyAreSavedAs() throws JSONException {
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        WebStorage2.addBookmark("https://a.com", "A", icon, context);
        WebStorage2.addSavedPage("https://www.b.org/page", "B", icon, context);

        assertNotNull(WebStorage2.loadIconBitmap("https://a.com", context));
        assertNotNull(WebStorage2.loadIconBitmap("https://b.org/other", context));
        // Deleting returns true when an icon was removed, and the lookup after it finds nothing.
        assertTrue(WebStorage2.deleteIconByUrl("https://a.com", context));
        assertNull(WebStorage2.loadIconBitmap("https://a.com", context));
    }

    @Test
    public void removingAListedOfflinePageDeletesItsFile() throws Exception {
        AppSessionManager.getInstance().setInternalSavedPages(context, true);
        // The page file is created before it is listed, so the removal below has a real file to
        // delete.
        File page = new File(WebStorage2.getSavedPagePath(context, "1700000000000"));
        assertTrue(page.createNewFile());
        WebStorage2.addOfflinePage(context, "1700000000000");

        assertTrue(WebStorage2.removeOfflinePage(context, "1700000000000"));
        assertFalse(page.exists());
        // A second removal finds no listed entry and returns false.
        assertFalse(WebStorage2.removeOfflinePage(context, "1700000000000"));
    }
}
