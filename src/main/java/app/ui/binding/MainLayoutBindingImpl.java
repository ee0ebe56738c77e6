/*
 * Maps the main layout into eight slots and builds the parent binding from them, creating the
 * nested bar bindings from the views in slots 3 and 4. The layout binds no variables, so the one
 * dirty bit set by invalidateAll at the end of construction is simply cleared by executeBindings.
 * It keeps no separate root field, and the coordinator layout in slot 0 acts as the root.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.lanbetia.webexplorer.R;

public class MainLayoutBindingImpl extends MainLayoutBinding  {

    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;

    static {
        // Slots 1 and 2 (the two toolbars) are not in this map. The five ids fill slots 3 to 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_contents, 3);
        sViewsWithIds.put(R.id.lower_toolbar, 4);
        sViewsWithIds.put(R.id.linearlayout, 5);
        sViewsWithIds.put(R.id.appbar, 6);
        sViewsWithIds.put(R.id.fragment, 7);
    }

    public MainLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Eight slots: the root in 0, the two toolbars in 1 and 2, and the five id-mapped views in
        // 3 to 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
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

    private MainLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slot 2 becomes toolbar and slot 1 becomes bottomToolbar. Each nested binding is built
        // only when its view exists, and ToolbarButtonsBinding.bind throws if any of its five
        // buttons is missing, which aborts this constructor.
        super(bindingComponent, root, 0,
            (AppBarLayout) bindings[6],
            (Toolbar) bindings[2],
            (CoordinatorLayout) bindings[0],
            (FrameLayout) bindings[7],
            (LinearLayout) bindings[5],
                bindings[4] != null ? ToolbarButtonsBinding.bind((View) bindings[4]) : null,
            (Toolbar) bindings[1],
                bindings[3] != null ? ToolbarBinding.bind((View) bindings[3]) : null);
        // Only toolbar, coordinatorlayout and bottomToolbar have their tags cleared here.
        this.toolbar.setTag(null);
        this.coordinatorlayout.setTag(null);
        this.bottomToolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
