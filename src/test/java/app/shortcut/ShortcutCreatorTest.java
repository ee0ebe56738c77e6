/*
 * Checks under Robolectric that pinning a home-screen shortcut for a page leaves exactly one
 * pinned shortcut. Its label is the page title. Its intent is a VIEW of the URL aimed at this
 * app's own package, so tapping it opens the link here and not in another browser.
 */
package app.shortcut;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shortcut.IconUtils;

@RunWith(RobolectricTestRunner.class)
public class ShortcutCreatorTest {

    @Test
    public void pinnedShortcutOpensThePageInThisBrowser() {
        Context context = RuntimeEnvironment.getApplication();
        String url = "https://example.com/news";
        // As web2.MainActivity adds a page without a favicon to the home screen.
        ShortcutCreator.createShortcut(context,
                IconUtils.createIcon(context, url, null, IconUtils.IconType.ICON_HOME_SHORTCUT),
                url, "News", true);

        // The pinned list is read back from the system ShortcutManager, so the assertions see what
        // the launcher is given, not anything ShortcutCreator keeps itself.
        List<ShortcutInfo> pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("News", pinned.get(0).getShortLabel().toString());
        Intent intent = pinned.get(0).getIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        assertEquals(context.getPackageName(), intent.getPackage());
    }
}
