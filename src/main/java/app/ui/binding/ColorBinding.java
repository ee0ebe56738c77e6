/*
 * Holds a single child view, colorView, which the subclass supplies after it has mapped the
 * layout.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ColorBinding extends ViewDataBinding {

    public final View colorView;

    protected ColorBinding(Object _bindingComponent, View _root, int _localFieldCount,
            View colorView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.colorView = colorView;
    }
}
