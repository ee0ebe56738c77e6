/*
 * Concrete binding for the download row. It copies the bound item's title and url into two text
 * views and picks the favicon image from the title. setItem and invalidateAll each set a dirty bit
 * and request a rebind; executeBindings later takes and clears the bits under the lock, reads the
 * item once and writes all three views. Because construction ends with invalidateAll, the first
 * pass runs even before any item is set, and it then passes null values.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;

import app.model.BookmarkItem;
import com.lanbetia.webexplorer.BR;
import com.lanbetia.webexplorer.R;

public class DownloadItemBindingImpl extends DownloadItemBinding  {

    /**
     * Only four ids are listed here. Slots 1 to 3 (favicon, title and url) are not filled through
     * this map.
     */
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon, 4);
        sViewsWithIds.put(R.id.mark, 5);
        sViewsWithIds.put(R.id.layout, 6);
        sViewsWithIds.put(R.id.more, 7);
    }

    public DownloadItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Eight slots: the root plus seven children.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The item field is read after the flags are taken, so a setItem that runs concurrently
        // sets a new bit and triggers one more pass.
        BookmarkItem _item = item;
        String itemUrl = null;
        String itemTitle = null;
        // Bit 0x1 is set by setItem and bit 0x2 by invalidateAll; either one refreshes all three
        // views.
        if ((dirtyFlags & 0x3L) != 0) {

            // A null item leaves both strings null, and those nulls are still written to the views
            // below.
            if (_item != null) {
                itemUrl = _item.getUrl();
                itemTitle = _item.getTitle();
            }
        }
        // The mask 0x3 covers both bits. For example, flags of 0x2 alone still refresh all three
        // views.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(title, itemTitle);
            // The favicon is chosen from the title, not the url. For a null item it receives null.
            BookmarkItem.setFileIcon(favicon, itemTitle);
            TextViewBindingAdapter.setText(url, itemUrl);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setItem(BookmarkItem item) {
        this.item = item;
        synchronized(this) {
            // ORs so an earlier invalidateAll bit is kept.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of the item property before asking for a rebind.
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // This assigns rather than ORs, so a pending 0x1 bit is replaced by 0x2. Since 0x2 &
            // 0x3 is non-zero, the next pass still refreshes every view.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other variable id returns false, telling the caller the value was not consumed.
        if (BR.item == variableId) {
            setItem((BookmarkItem) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    private DownloadItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Argument order differs from slot order: title comes from slot 2, favicon from slot 1 and
        // url from slot 3.
        super(bindingComponent, root, 0,
            (TextView) bindings[2],
            (CardView) bindings[4],
            (ImageView) bindings[1],
            (LinearLayout) bindings[6],
            (CardView) bindings[5],
            (ImageView) bindings[7],
            (TextView) bindings[3]);
        // The tags of the three bound views and the root are cleared once the array has been
        // mapped.
        this.title.setTag(null);
        this.favicon.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.url.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
