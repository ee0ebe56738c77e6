/*
 * Binds the broken-site report layout. mapBindings finds the root and the url text, description
 * field and send button by id and puts them into a four-slot array, which the private constructor
 * casts into the public fields. Each cast must match the view's real class, or construction fails
 * with a ClassCastException. The dirty flag is set to 1 by invalidateAll, which also requests a
 * rebind, and reset to 0 by executeBindings, both under synchronized(this).
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanbetia.webexplorer.R;

/**
 * Binding of the broken-site report screen: the page's address, the description and the send button.
 */
public class ActivityBrokenSiteBinding extends ViewDataBinding {

    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;
    public final TextView url;
    public final EditText description;
    public final Button send;

    static {
        // Slots 1 to 3 line up with the casts in the private constructor; slot 0 is kept for the
        // root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.url, 1);
        sViewsWithIds.put(R.id.description, 2);
        sViewsWithIds.put(R.id.send, 3);
    }

    public ActivityBrokenSiteBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ActivityBrokenSiteBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (LinearLayout) bindings[0];
        this.url = (TextView) bindings[1];
        this.description = (EditText) bindings[2];
        this.send = (Button) bindings[3];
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

    /**
     * Reads the flag under the same lock the writers hold, so a value written on another thread is
     * seen. A non-zero flag means a rebind is still due.
     */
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
