/*
 * Finds the five views of the text-size sheet by id and hands them to WebZoomBinding: size text,
 * seek bar, preview WebView and the cancel and OK buttons. Nothing is bound by expression, so the
 * dirty flag only shows whether a rebind is pending. The constructor maps the views, clears the
 * root's tag, tags root with this binding and then invalidates, so every new sheet starts with a
 * rebind requested.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lanbetia.webexplorer.R;

/**
 * Binding of layout/fragment_text_size; every view is found by its id.
 */
public class WebZoomBindingImpl extends WebZoomBinding  {

    private static final SparseIntArray sViewsWithIds;
    /**
     * All bits set at creation, so hasPendingBindings stays true until executeBindings first
     * clears it.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 0 holds the root LinearLayout, so these five ids take slots 1 to 5.
        sViewsWithIds.put(R.id.sizeText, 1);
        sViewsWithIds.put(R.id.seekBar, 2);
        sViewsWithIds.put(R.id.webView, 3);
        sViewsWithIds.put(R.id.cancel, 4);
        sViewsWithIds.put(R.id.ok, 5);
    }

    public WebZoomBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The count 6 is the root plus the five mapped views; it must grow if a view is added
        // above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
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
            // One bit suffices because nothing is bound; any nonzero value means pending.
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

    private WebZoomBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0,
            (TextView) bindings[1],
            (SeekBar) bindings[2],
            (WebView) bindings[3],
            (Button) bindings[4],
            (Button) bindings[5]);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the layout tag on the root once mapping is done, so setRootTag can mark root with
        // this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
