/*
 * Holds four views of one screen layout (a progress bar, a list, a text view and a toolbar) as
 * public final fields, so callers reach them without any lookup.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActivitySavedPagesBinding extends ViewDataBinding {

    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final TextView textView;
    public final Toolbar toolbar;

    /**
     * A subclass calls this once it has mapped the layout; the first three arguments go unchanged
     * to ViewDataBinding, and the four view fields are never reassigned afterwards.
     */
    protected ActivitySavedPagesBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ProgressBar progressBar, RecyclerView recyclerView, TextView textView,
            Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.textView = textView;
        this.toolbar = toolbar;
    }
}
