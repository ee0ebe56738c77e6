/*
 * Binds one saved-page row. The item's title and URL go into two text views, and two image views
 * are exposed by id. mDirtyFlags records what has changed: setItem and invalidateAll set bits
 * under the object's lock and request a rebind. executeBindings takes and clears those bits under
 * the same lock before it reads item. The constructor calls invalidateAll last, so the first
 * rebind fills both texts even if setItem is never called.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.model.RecentEntry;
import com.lanbetia.webexplorer.BR;
import com.lanbetia.webexplorer.R;

/**
 * Binding of layout/offline_page_item: slots 1 and 2 (title, url) are found by their binding tags
 * and filled from item, slots 3 and 4 by id.
 */
public class OfflinePageItemBindingImpl extends OfflinePageItemBinding  {

    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set, so hasPendingBindings reports true until the first
     * executeBindings clears it.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        sViewsWithIds = new SparseIntArray();
        // Each value is the view's index in the bindings array that the private constructor
        // receives. Index 0 is the root and 1 and 2 are found by tag, so these ids take 3 and 4.
        sViewsWithIds.put(R.id.more, 3);
        sViewsWithIds.put(R.id.urlIcon, 4);
    }

    public OfflinePageItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The count 5 covers the root at index 0 plus indexes 1 to 4.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and reset in one locked step. A setItem that arrives after this
            // point sets its bit again and causes another pass, so that change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RecentEntry _item = item;
        String itemUrl = null;
        String itemTitle = null;
        // Bit 0x1 is set by setItem and bit 0x2 by invalidateAll; either one refreshes both texts.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null item leaves both strings null, so both text views are cleared rather than
            // keeping the previous row's text.
            if (_item != null) {
                itemUrl = _item.getUrl();
                itemTitle = _item.getTitle();
            }
            TextViewBindingAdapter.setText(titleText, itemTitle);
            TextViewBindingAdapter.setText(urlText, itemUrl);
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
    public void setItem(RecentEntry item) {
        this.item = item;
        synchronized(this) {
            // OR keeps any bits still pending, such as the 0x2 set by the constructor.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // This assigns rather than ORs, replacing any pending bits; 0x2 alone still passes the
            // 0x3 mask in executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.item == variableId) {
            // The cast throws ClassCastException for a value that is not a RecentEntry. Any other
            // variable id returns false, so the caller learns that this layout does not declare
            // it.
            setItem((RecentEntry) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    private OfflinePageItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0,
            (TextView) bindings[1],
            (TextView) bindings[2],
            (ImageView) bindings[3],
            (ImageView) bindings[4]);
        // Clears the binding tags of the views found by tag, so setRootTag only tags the root.
        this.titleText.setTag(null);
        this.urlText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Must stay last: the view fields and the root tag have to be in place before a rebind can
        // run.
        invalidateAll();
    }
}
