/*
 * Inflates each data-binding layout of the app in a themed Robolectric context. For each one it
 * checks that the exact generated binding class is built, that the binding is registered on its
 * root view, and that every public field on the class and its binding superclasses is non-null. It
 * then checks the nested include bindings and the view ids that click handlers compare against. A
 * second test binds a BookmarkItem and a RecentEntry to row layouts and reads back the text shown.
 */
package app.ui.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.model.BookmarkItem;
import app.model.RecentEntry;
import com.lanbetia.webexplorer.BR;
import com.lanbetia.webexplorer.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    /**
     * Layouts are inflated under AppTheme, so any theme attribute they reference resolves as it
     * does in the app.
     */
    private final ContextThemeWrapper context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private <T extends ViewDataBinding> T inflate(int layout, Class<?> expected) throws Exception {
        // The FrameLayout serves only as the parent for generating the root's layout params.
        // Because attachToParent is false, the root stays detached.
        T binding = DataBindingUtil.inflate(LayoutInflater.from(context), layout, new FrameLayout(context), false);
        // This checks exact class identity, not instanceof, so a layout expected to build a given
        // Impl class fails if it yields any other subclass.
        assertSame(expected, binding.getClass());
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
        // Every view and nested binding that the class offers was found in the layout.
        for (Class<?> c = expected; c != ViewDataBinding.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isPublic(field.getModifiers())) {
                    // The message names class and field, for example MainLayoutBindingImpl.topBar,
                    // so a failure shows which view was not found.
                    assertNotNull(expected.getSimpleName() + "." + field.getName(), field.get(binding));
                }
            }
        }
        return binding;
    }

    @Test
    public void everyLayoutInflatesIntoItsBinding() throws Exception {
        inflate(R.layout.activity_bookmark, ActivityBookmarkBindingImpl.class);
        inflate(R.layout.activity_bookmarks, ActivityBookmarksBinding.class);
        inflate(R.layout.activity_broken_site, ActivityBrokenSiteBinding.class);
        // Bindings whose fields are checked further down are kept in locals of their abstract
        // binding type, which the generic inflate infers from the assignment.
        DownloadsBinding downloads = inflate(R.layout.activity_download, DownloadsBindingImpl.class);
        inflate(R.layout.activity_give_feedback, FeedbackBindingImpl.class);
        inflate(R.layout.activity_history, ActivityHistoryBindingImpl.class);
        TabItemBinding tab = inflate(R.layout.activity_horizontal_tab_item, TabItemBindingImpl.class);
        PrivateTabItemBinding privateTab =
                inflate(R.layout.activity_horizontal_tab_item_private, PrivateTabItemBindingImpl.class);
        MainLayoutBinding main = inflate(R.layout.activity_main, MainLayoutBindingImpl.class);
        inflate(R.layout.activity_saved_pages, ActivitySavedPagesBindingImpl.class);
        inflate(R.layout.color_dialog_items, ColorBindingImpl.class);
        DownloadItemBinding download = inflate(R.layout.download, DownloadItemBindingImpl.class);
        FragmentExitBinding exit = inflate(R.layout.fragment_exit, FragmentExitBinding.class);
        inflate(R.layout.fragment_explorer, FragmentExplorerBinding.class);
        inflate(R.layout.fragment_normal_tabs, FragmentNormalTabsBinding.class);
        inflate(R.layout.fragment_private_tab, FragmentPrivateTabBindingImpl.class);
        WebZoomBinding zoom = inflate(R.layout.fragment_text_size, WebZoomBindingImpl.class);
        inflate(R.layout.grid_view_layout, SiteIconBindingImpl.class);
        OfflinePageItemBinding recent = inflate(R.layout.offline_page_item, OfflinePageItemBindingImpl.class);
        inflate(R.layout.view_bookmark_entry, BookmarkEntryBindingImpl.class);

        // The nested bindings of the main screen's includes.
        assertNotNull(main.topBar.fullScreenUrl.urlView);
        assertNotNull(main.topBar.findBar.text);
        assertNotNull(main.bottomBar.tabsButton);

        // The click handlers tell views apart by these ids.
        assertEquals(R.id.all, downloads.allChip.getId());
        assertEquals(R.id.videos, downloads.videosChip.getId());
        assertEquals(R.id.close, tab.closeButton.getId());
        assertEquals(R.id.close, privateTab.closeButton.getId());
        assertEquals(R.id.clearData, exit.clearData.getId());
        assertEquals(R.id.ok, zoom.okButton.getId());
        assertEquals(R.id.cancel, zoom.cancelButton.getId());
        assertEquals(R.id.filename, download.url.getId());
        assertEquals(R.id.title, recent.titleText.getId());
        assertEquals(R.id.more, recent.moreButton.getId());
    }

    @Test
    public void rowsShowTheirBoundItem() throws Exception {
        DownloadItemBinding download = inflate(R.layout.download, DownloadItemBindingImpl.class);
        // setVariable returns true only when the layout declares a variable with that BR id, so
        // this also proves the download row takes a variable named item.
        assertTrue(download.setVariable(BR.item,
                new BookmarkItem("/sdcard/Download/song.mp3", "https://example.com/song.mp3", "song.mp3",
                        "song.mp3", false, "audio/mpeg")));
        // Bindings are normally applied on the next frame. executePendingBindings applies them
        // now, so the views can be read straight away.
        download.executePendingBindings();
        assertEquals("song.mp3", download.title.getText().toString());
        assertEquals("https://example.com/song.mp3", download.url.getText().toString());
        // Binding also sets a drawable on the favicon view; which drawable is not checked.
        assertNotNull(download.favicon.getDrawable());

        OfflinePageItemBinding recent = inflate(R.layout.offline_page_item, OfflinePageItemBindingImpl.class);
        RecentEntry entry = new RecentEntry();
        entry.setTitle("Saved");
        entry.setUrl("https://example.com/");
        // The offline row's binding has a typed setItem, used here in place of setVariable.
        recent.setItem(entry);
        recent.executePendingBindings();
        assertEquals("Saved", recent.titleText.getText().toString());
        assertEquals("https://example.com/", recent.urlText.getText().toString());
    }
}
