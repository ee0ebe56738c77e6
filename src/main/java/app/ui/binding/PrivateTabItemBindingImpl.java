/*
 * Locates the four child views of a private tab card by id and passes them to the base binding.
 * The layout binds no variables or expressions, so the dirty flag only records whether a rebind is
 * pending. The constructor maps the views, clears the root's tag, tags the root with this binding
 * and then invalidates, so every new binding starts with a rebind requested.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.lanbetia.webexplorer.R;

/**
 * Binding of layout/activity_horizontal_tab_item_private; every view is found by its id.
 */
public class PrivateTabItemBindingImpl extends PrivateTabItemBinding  {

    private static final SparseIntArray sViewsWithIds;
    /**
     * Nonzero from creation, so a pending rebind is reported before the first executeBindings
     * runs.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        sViewsWithIds = new SparseIntArray();
        // Index 0 of the bindings array is the root LinearLayout, so these four ids take 1 to 4.
        // That is why mapBindings is asked for 5 slots.
        sViewsWithIds.put(R.id.favicon, 1);
        sViewsWithIds.put(R.id.tabUnread, 2);
        sViewsWithIds.put(R.id.close, 3);
        sViewsWithIds.put(R.id.thumbnail, 4);
    }

    public PrivateTabItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expressions are bound in this layout, so only the flags are cleared.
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
            // Any nonzero value marks a rebind as pending; executeBindings does nothing but reset
            // it.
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

    private PrivateTabItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0,
            (ImageView) bindings[1],
            (ImageView) bindings[2],
            (Button) bindings[3],
            (ImageView) bindings[4]);
        this.rootLayout = (LinearLayout) bindings[0];
        // The root's layout tag is cleared once the views are mapped, and setRootTag then tags
        // root with this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
