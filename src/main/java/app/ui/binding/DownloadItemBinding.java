/*
 * Declares the views of a download row together with one bound BookmarkItem. setItem is abstract,
 * so the subclass decides how a new item is stored and redrawn. getItem simply returns the
 * protected field that the subclass writes.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import app.model.BookmarkItem;

/**
 * Download row binding; item is the bound variable and its fields fill title, favicon and url.
 */
public abstract class DownloadItemBinding extends ViewDataBinding {

    public final TextView title;
    public final CardView iconCard;
    public final ImageView favicon;
    public final LinearLayout itemLayout;
    public final CardView markCard;
    public final ImageView moreButton;
    public final TextView url;
    /**
     * Stays null until setItem is called. Subclass code reads this field when the views are
     * refreshed, not at the moment it is set.
     */
    protected BookmarkItem item;

    protected DownloadItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView title, CardView iconCard, ImageView favicon, LinearLayout itemLayout,
            CardView markCard, ImageView moreButton, TextView url) {
        super(_bindingComponent, _root, _localFieldCount);
        this.title = title;
        this.iconCard = iconCard;
        this.favicon = favicon;
        this.itemLayout = itemLayout;
        this.markCard = markCard;
        this.moreButton = moreButton;
        this.url = url;
    }

    public abstract void setItem(BookmarkItem item);

    public BookmarkItem getItem() {
        return item;
    }

}
