/*
 * Gathers the views of the main screen: an app bar, two toolbars, a coordinator layout, a fragment
 * container and a main container, plus two nested bindings for included bars. A subclass resolves
 * the views and builds the nested bindings, then passes them all once to the constructor. No field
 * is reassigned afterwards.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Binding for the main screen; bottomBar and topBar are nested bindings and are null
 * when their include is absent from the layout.
 */
public abstract class MainLayoutBinding extends ViewDataBinding {

    public final AppBarLayout appBar;
    public final Toolbar toolbar;
    public final CoordinatorLayout coordinatorlayout;
    public final FrameLayout fragmentContainer;
    public final LinearLayout mainContainer;
    /**
     * Built with ToolbarButtonsBinding.bind, so when present it exposes the five navigation
     * buttons of the lower bar.
     */
    public final ToolbarButtonsBinding bottomBar;
    public final Toolbar bottomToolbar;
    public final ToolbarBinding topBar;

    /**
     * Subclasses must keep this parameter order. The two Toolbar arguments sit in different
     * positions, and swapping them would still compile.
     */
    protected MainLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppBarLayout appBar, Toolbar toolbar, CoordinatorLayout coordinatorlayout,
            FrameLayout fragmentContainer, LinearLayout mainContainer,
            ToolbarButtonsBinding bottomBar, Toolbar bottomToolbar,
            ToolbarBinding topBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.toolbar = toolbar;
        this.coordinatorlayout = coordinatorlayout;
        this.fragmentContainer = fragmentContainer;
        this.mainContainer = mainContainer;
        this.bottomBar = bottomBar;
        this.bottomToolbar = bottomToolbar;
        this.topBar = topBar;
    }
}
