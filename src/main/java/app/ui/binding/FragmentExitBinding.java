/*
 * Binds the exit sheet. mapBindings fills a three-slot array with the root and the two buttons
 * found by id. The private constructor casts slots 1 and 2 into the public button fields, keeps
 * slot 0 as the root and ends by calling invalidateAll. That call sets the dirty flag and requests
 * a rebind; executeBindings, which has nothing to bind, then resets the flag, and both writes hold
 * the object's lock.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanbetia.webexplorer.R;

/**
 * Binding of the exit sheet: clear data and exit, or exit.
 */
public class FragmentExitBinding extends ViewDataBinding {

    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;
    public final Button clearData;
    public final Button exit;

    static {
        // Slots 1 and 2 are the two buttons. A third view would need slot 3 here and an array size
        // of 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clearData, 1);
        sViewsWithIds.put(R.id.exit, 2);
    }

    public FragmentExitBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private FragmentExitBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.clearData = (Button) bindings[1];
        this.exit = (Button) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        // The root's plain tag is cleared after mapping, and setRootTag then stores this binding
        // on the root under a key of its own.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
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
}
