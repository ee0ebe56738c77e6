/*
 * Holds the four child views of a private tab card in final fields, set once by the constructor. A
 * subclass locates the views and passes them in, and the local field count goes on to
 * ViewDataBinding unchanged.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of one private-tab card of the tab switcher, with the same views as TabItemBinding.
 */
public abstract class PrivateTabItemBinding extends ViewDataBinding {

    public final ImageView favicon;
    public final ImageView tabUnread;
    /**
     * A Button, unlike the other three views, which are ImageViews.
     */
    public final Button closeButton;
    public final ImageView thumbnail;

    protected PrivateTabItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView favicon, ImageView tabUnread, Button closeButton, ImageView thumbnail) {
        super(_bindingComponent, _root, _localFieldCount);
        this.favicon = favicon;
        this.tabUnread = tabUnread;
        this.closeButton = closeButton;
        this.thumbnail = thumbnail;
    }
}
