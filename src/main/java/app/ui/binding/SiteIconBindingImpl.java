/*
 * Finds the four views of a speed-dial tile by id and hands them to the base binding. No
 * expression is bound, so mDirtyFlags only tracks whether a rebind is pending. The constructor
 * clears the root's tag, tags root with this binding and then calls invalidateAll, which requests
 * the first rebind.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lanbetia.webexplorer.R;

/**
 * Binding of layout/grid_view_layout; every view is found by its id.
 */
public class SiteIconBindingImpl extends SiteIconBinding  {

    private static final SparseIntArray sViewsWithIds;
    /**
     * Set to all bits at creation, so hasPendingBindings is true until executeBindings first runs.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        sViewsWithIds = new SparseIntArray();
        // Each id maps to a slot in the bindings array. Slot 0 holds the root LinearLayout, so
        // these take 1 to 4 and mapBindings needs 5 slots.
        sViewsWithIds.put(R.id.frame_layout, 1);
        sViewsWithIds.put(R.id.url_iconn, 2);
        sViewsWithIds.put(R.id.second_frame, 3);
        sViewsWithIds.put(R.id.title_text, 4);
    }

    public SiteIconBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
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
            // A single bit is enough because nothing is bound; any nonzero value means pending.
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

    private SiteIconBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0,
            (FrameLayout) bindings[1],
            (ImageView) bindings[2],
            (FrameLayout) bindings[3],
            (TextView) bindings[4]);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the layout tag of the root view after mapping, so setRootTag can then mark root
        // with this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs after all fields are set, so a rebind never sees an unset view.
        invalidateAll();
    }
}
