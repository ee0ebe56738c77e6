/*
 * Binds a URL bar whose LinearLayout root contains an AutoCompleteTextView. That view is found by
 * id, and a missing view makes bind throw.
 */
package app.ui.binding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.lanbetia.webexplorer.R;

import androidx.viewbinding.ViewBindings;

public final class UrlBarBinding {

    private final LinearLayout rootLayout;
    public final LinearLayout container;
    public final AutoCompleteTextView urlView;

    private UrlBarBinding(LinearLayout rootLayout, LinearLayout container, AutoCompleteTextView urlView) {
        this.rootLayout = rootLayout;
        this.container = container;
        this.urlView = urlView;
    }

    public static UrlBarBinding bind(View view) {
        // The root also serves as the container. If the view is not a LinearLayout, this cast
        // throws before any lookup is made.
        LinearLayout _container = (LinearLayout)view;
        AutoCompleteTextView _urlView = (AutoCompleteTextView)ViewBindings.findChildViewById(view, R.id.urlView);
        if(_urlView == null) {
            String missingId = view.getResources().getResourceName(R.id.urlView);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // rootLayout and container end up referring to the same view object.
        return new UrlBarBinding((LinearLayout)view, _container, _urlView);
    }
}
