package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of the private tabs page of the tab switcher: the current tab's title and the tab
 * list.
 */
public abstract class FragmentPrivateTabBinding extends ViewDataBinding {

    public final TextView titleText;
    public final RecyclerView recyclerView;

    /**
     * Subclasses pass the views already found in the layout. Zero observed fields are passed by
     * FragmentPrivateTabBindingImpl.
     */
    protected FragmentPrivateTabBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView titleText, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.recyclerView = recyclerView;
    }
}
