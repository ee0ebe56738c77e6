/*
 * Binds a bar of five image buttons by looking each one up among the children of a given view. The
 * buttons are checked one at a time, and the first missing id ends the call with an exception. The
 * constructor is private, so bind is the only way to get an instance, and it succeeds only when
 * every button is found and the view itself is a LinearLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lanbetia.webexplorer.R;

import androidx.viewbinding.ViewBindings;

public final class ToolbarButtonsBinding {

    /**
     * This field is private and has no getter in this class, so only the five buttons are
     * reachable from outside.
     */
    private final LinearLayout rootLayout;
    public final ImageButton backButton;
    public final ImageButton forwardButton;
    public final ImageButton homeButton;
    public final ImageButton moreButton;
    public final ImageButton tabsButton;

    private ToolbarButtonsBinding(LinearLayout rootLayout, ImageButton backButton,
            ImageButton forwardButton, ImageButton homeButton, ImageButton moreButton,
            ImageButton tabsButton) {
        this.rootLayout = rootLayout;
        this.backButton = backButton;
        this.forwardButton = forwardButton;
        this.homeButton = homeButton;
        this.moreButton = moreButton;
        this.tabsButton = tabsButton;
    }

    public static ToolbarButtonsBinding bind(View view) {
        // Lookups run in a fixed order: back, forward, home, more, then tabs. If both back and
        // tabs are missing, only back is reported.
        ImageButton _backButton = (ImageButton)ViewBindings.findChildViewById(view, R.id.back);
        if(_backButton == null) {
            // The resource name is fetched only on failure, to build the exception message.
            String missingId = view.getResources().getResourceName(R.id.back);
            // Thrown as a NullPointerException, so it propagates out of callers such as the
            // MainLayoutBindingImpl constructor.
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        ImageButton _forwardButton = (ImageButton)ViewBindings.findChildViewById(view, R.id.forward);
        if(_forwardButton == null) {
            String missingId = view.getResources().getResourceName(R.id.forward);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        ImageButton _homeButton = (ImageButton)ViewBindings.findChildViewById(view, R.id.homebutton);
        if(_homeButton == null) {
            String missingId = view.getResources().getResourceName(R.id.homebutton);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        ImageButton _moreButton = (ImageButton)ViewBindings.findChildViewById(view, R.id.more);
        if(_moreButton == null) {
            String missingId = view.getResources().getResourceName(R.id.more);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        ImageButton _tabsButton = (ImageButton)ViewBindings.findChildViewById(view, R.id.tabs_button);
        if(_tabsButton == null) {
            String missingId = view.getResources().getResourceName(R.id.tabs_button);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The view must be a LinearLayout; the cast fails otherwise, after all five lookups have
        // passed.
        return new ToolbarButtonsBinding((LinearLayout)view, _backButton, _forwardButton, _homeButton, _moreButton,
                _tabsButton);
    }
}
