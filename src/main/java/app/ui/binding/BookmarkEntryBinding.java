/*
 * Exposes the five views of one bookmark row: the favicon, its container, an overflow menu, the
 * title and the url. The static inflate methods build the row from R.layout.view_bookmark_entry
 * through the data binding library, which returns the binding it maps to that layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lanbetia.webexplorer.R;

public abstract class BookmarkEntryBinding extends ViewDataBinding {

    public final ImageView favicon;
    public final FrameLayout faviconContainer;
    public final ImageView overflowMenu;
    public final TextView title;
    public final TextView url;

    protected BookmarkEntryBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView favicon, FrameLayout faviconContainer, ImageView overflowMenu,
            TextView title, TextView url) {
        super(_bindingComponent, _root, _localFieldCount);
        this.favicon = favicon;
        this.faviconContainer = faviconContainer;
        this.overflowMenu = overflowMenu;
        this.title = title;
        this.url = url;
    }

    /**
     * Reads the library's default component but discards the result, then inflates with a null
     * component instead.
     */
    public static BookmarkEntryBinding inflate(LayoutInflater inflater) {
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    /**
     * Inflates with no parent and attach set to false, so the caller must add the returned root
     * view to a parent itself.
     */
    public static BookmarkEntryBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.<BookmarkEntryBinding>inflateInternal(inflater, R.layout.view_bookmark_entry, null, false, component);
    }
}
