/*
 * Abstract base of the history screen's binding. A subclass finds the toolbar, progress bar and
 * list and passes them to the constructor, which stores each once in a final public field so
 * callers reach the views without lookups.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of the history screen: toolbar, progress bar and list.
 */
public abstract class ActivityHistoryBinding extends ViewDataBinding {

    public final Toolbar toolbar;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;

    protected ActivityHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Toolbar toolbar, ProgressBar progressBar, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
    }
}
