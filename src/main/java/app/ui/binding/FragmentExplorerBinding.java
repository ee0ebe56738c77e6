/*
 * Binds one browser page layout. mapBindings fills a three-slot array with the frame root, the
 * WebView and the start-page list found by id. The private constructor keeps the root and casts
 * the other two slots into the public fields. The dirty flag starts non-zero, is set to 1 with a
 * rebind request by invalidateAll at the end of construction, and drops to 0 when executeBindings
 * runs.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanbetia.webexplorer.R;

/**
 * Binding of a browser tab page: its WebView and the start page's grid.
 */
public class FragmentExplorerBinding extends ViewDataBinding {

    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final FrameLayout rootLayout;
    public final WebView webView;
    public final RecyclerView startPage;

    static {
        // Both views are found in the root's view tree. Slot 2 is the highest, so the array size
        // is 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.web_view, 1);
        sViewsWithIds.put(R.id.start_page, 2);
    }

    public FragmentExplorerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private FragmentExplorerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (FrameLayout) bindings[0];
        this.webView = (WebView) bindings[1];
        this.startPage = (RecyclerView) bindings[2];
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
     * True from construction until executeBindings runs, since every write to the flag except that
     * reset is non-zero.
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
