/*
 * Concrete binding for the history screen. The public constructor asks mapBindings for a four-slot
 * array holding the root plus the toolbar, progress bar and list found by id. The private
 * constructor passes slots 1 to 3 to the abstract base and keeps slot 0. The only state is one
 * dirty flag, written under synchronized(this): invalidateAll sets it and requests a rebind, and
 * executeBindings clears it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbetia.webexplorer.R;

/**
 * Binding of layout/activity_history; every view is found by its id.
 */
public class ActivityHistoryBindingImpl extends ActivityHistoryBinding  {

    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.progressBar, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
    }

    public ActivityHistoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Chains to the private constructor so the array is built before super can be called with
        // its slots.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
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

    private ActivityHistoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0,
            (Toolbar) bindings[1],
            (ProgressBar) bindings[2],
            (RecyclerView) bindings[3]);
        // Slot 0 is the layout root. Clearing its plain tag and then calling setRootTag lets the
        // root view lead back to this binding.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
