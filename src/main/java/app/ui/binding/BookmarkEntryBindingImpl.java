/*
 * Concrete binding for the bookmark row. It maps the inflated view tree into an array by id,
 * passes the five children to the parent constructor and keeps the RelativeLayout root itself. The
 * layout has no variables or expressions, so a rebind only clears a single dirty flag.
 * Construction ends with invalidateAll, which leaves a rebind pending until the library runs
 * executeBindings.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lanbetia.webexplorer.R;

public class BookmarkEntryBindingImpl extends BookmarkEntryBinding  {

    /**
     * Maps each child view id to its slot in the bindings array. Slot 0 is the root, so the five
     * ids fill slots 1 to 5.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set (-1), so hasPendingBindings reports true even before the first
     * invalidateAll.
     */
    private long mDirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.favicon_container, 1);
        sViewsWithIds.put(R.id.favicon, 2);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.url, 4);
        sViewsWithIds.put(R.id.overflowMenu, 5);
    }

    public BookmarkEntryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The count 6 sizes the array: the root plus the five mapped children.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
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
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    private BookmarkEntryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slots are passed in the parent's parameter order, not in slot order. For example,
        // favicon comes from slot 2 and its container from slot 1.
        super(bindingComponent, root, 0,
            (ImageView) bindings[2],
            (FrameLayout) bindings[1],
            (ImageView) bindings[5],
            (TextView) bindings[3],
            (TextView) bindings[4]);
        this.rootLayout = (RelativeLayout) bindings[0];
        // The root's tag is cleared first, and only then is setRootTag called on it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
