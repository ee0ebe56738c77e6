/*
 * Concrete binding for a layout with one child view. It maps the view tree by id, passes slot 1 to
 * the parent as colorView and keeps the LinearLayout root from slot 0. With no variables,
 * executeBindings only clears the dirty flag, which invalidateAll sets at the end of construction.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.lanbetia.webexplorer.R;

public class ColorBindingImpl extends ColorBinding  {

    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is reserved for the root, so the only id maps to slot 1.
        sViewsWithIds.put(R.id.color, 1);
    }

    public ColorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // An array of size 2 holds the root and the one mapped child.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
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

    private ColorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0,
            (View) bindings[1]);
        // The root must be a LinearLayout, because the cast throws otherwise. Its tag is cleared
        // before setRootTag runs.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
