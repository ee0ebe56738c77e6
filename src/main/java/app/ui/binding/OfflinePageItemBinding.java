/*
 * Abstract base of the saved-page row binding. It holds the row's title and url texts, more button
 * and icon in final fields. It also keeps the bound entry in item, which a subclass's setItem
 * stores and getItem returns.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.model.RecentEntry;

/**
 * Saved-page row binding; item is the bound variable and its title and url fill the two texts.
 */
public abstract class OfflinePageItemBinding extends ViewDataBinding {

    public final TextView titleText;
    public final TextView urlText;
    public final ImageView moreButton;
    public final ImageView urlIcon;
    protected RecentEntry item;

    protected OfflinePageItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView titleText, TextView urlText, ImageView moreButton, ImageView urlIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.urlText = urlText;
        this.moreButton = moreButton;
        this.urlIcon = urlIcon;
    }

    public abstract void setItem(RecentEntry item);

    /**
     * Returns null until setItem has stored an entry.
     */
    public RecentEntry getItem() {
        return item;
    }
}
