/*
 * Looks up the toolbar's child views once and keeps them in final fields, so callers reach them
 * without repeated lookups. bind is the only way to create an instance. It checks each required
 * view in a fixed order and throws NullPointerException naming the first missing resource. It then
 * turns the find bar and full-screen URL includes into their own FindBarBinding and UrlBarBinding
 * before calling the private constructor. The view passed to bind becomes rootLayout and must be a
 * LinearLayout, or the cast in the last step throws ClassCastException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.lanbetia.webexplorer.R;

/**
 * View binding for the contents of the main screen's top toolbar: the address bar, the find bar and
 * the full-screen URL editor (nested bindings of their includes) and the page progress bar.
 */
public final class ToolbarBinding {

    /**
     * The same view that was passed to bind; it has no getter here.
     */
    private final LinearLayout rootLayout;
    public final LinearLayout actionButtons;
    public final FindBarBinding findBar;
    public final UrlBarBinding fullScreenUrl;
    public final ProgressBar progressBar;
    public final ImageView securityIcon;
    public final LinearLayout urlBar;
    public final TextView urlText;

    private ToolbarBinding(LinearLayout rootLayout, LinearLayout actionButtons, FindBarBinding findBar,
            UrlBarBinding fullScreenUrl, ProgressBar progressBar, ImageView securityIcon,
            LinearLayout urlBar, TextView urlText) {
        this.rootLayout = rootLayout;
        this.actionButtons = actionButtons;
        this.findBar = findBar;
        this.fullScreenUrl = fullScreenUrl;
        this.progressBar = progressBar;
        this.securityIcon = securityIcon;
        this.urlBar = urlBar;
        this.urlText = urlText;
    }

    /**
     * Each view is looked up in turn and the first missing one throws, naming its resource ID; the
     * two includes are bound with their own bindings.
     */
    public static ToolbarBinding bind(View view) {
        // The cast is unchecked: a view with this id but of another type throws ClassCastException
        // here, not the NullPointerException below.
        LinearLayout _actionButtons = (LinearLayout)ViewBindings.findChildViewById(view, R.id.actionButtons);
        if(_actionButtons == null) {
            // The message uses the full resource name of the id rather than its number, so the
            // missing view can be found in the layout.
            String missingId = view.getResources().getResourceName(R.id.actionButtons);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Include roots are kept as plain View. Their own bindings check their children only when
        // bind runs them at the end.
        View _findBar = ViewBindings.findChildViewById(view, R.id.findBar);
        if(_findBar == null) {
            String missingId = view.getResources().getResourceName(R.id.findBar);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        View _fullScreenUrl = ViewBindings.findChildViewById(view, R.id.fullScreenUrl);
        if(_fullScreenUrl == null) {
            String missingId = view.getResources().getResourceName(R.id.fullScreenUrl);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        ProgressBar _progressBar = (ProgressBar)ViewBindings.findChildViewById(view, R.id.progressBar);
        if(_progressBar == null) {
            String missingId = view.getResources().getResourceName(R.id.progressBar);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        ImageView _securityIcon = (ImageView)ViewBindings.findChildViewById(view, R.id.securityIcon);
        if(_securityIcon == null) {
            String missingId = view.getResources().getResourceName(R.id.securityIcon);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        LinearLayout _urlBar = (LinearLayout)ViewBindings.findChildViewById(view, R.id.urlBar);
        if(_urlBar == null) {
            String missingId = view.getResources().getResourceName(R.id.urlBar);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        TextView _urlText = (TextView)ViewBindings.findChildViewById(view, R.id.urlText);
        if(_urlText == null) {
            String missingId = view.getResources().getResourceName(R.id.urlText);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The child bindings are created only after all seven views are found, so a missing
        // toolbar view throws before FindBarBinding.bind or UrlBarBinding.bind runs.
        return new ToolbarBinding((LinearLayout)view, _actionButtons, FindBarBinding.bind(_findBar),
                UrlBarBinding.bind(_fullScreenUrl), _progressBar, _securityIcon, _urlBar, _urlText);
    }
}
