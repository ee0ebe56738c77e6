package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of the older bookmarks screen: toolbar, bookmark list and the text shown when the list
 * is empty.
 */
public abstract class ActivityBookmarkBinding extends ViewDataBinding {

    public final Toolbar toolbar;
    public final RecyclerView bookmarkList;
    public final TextView emptyView;

    /**
     * Subclasses pass in views already found in the layout. The fields are final, so each binding
     * keeps the same three views for its whole life.
     */
    protected ActivityBookmarkBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Toolbar toolbar, RecyclerView bookmarkList, TextView emptyView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.bookmarkList = bookmarkList;
        this.emptyView = emptyView;
    }
}
