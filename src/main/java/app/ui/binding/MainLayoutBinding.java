package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Binding for the main screen; lowerToolbar and toolbarContents are nested bindings and are null
 * when their include is absent from the layout.
 */
public abstract class MainLayoutBinding extends ViewDataBinding {

    public final AppBarLayout appBarLayout;
    public final Toolbar toolbar;
    public final CoordinatorLayout coordinatorLayout;
    public final FrameLayout fragmentContainer;
    public final LinearLayout linearLayout;
    public final ToolbarButtonsBinding lowerToolbar;
    public final Toolbar bottomToolbar;
    public final ToolbarBinding toolbarContents;

    /**
     * Any of the nested binding arguments may be null; the view arguments come from mapBindings
     * slots.
     */
    protected MainLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppBarLayout appBarLayout, Toolbar toolbar, CoordinatorLayout coordinatorLayout,
            FrameLayout fragmentContainer, LinearLayout linearLayout,
            ToolbarButtonsBinding lowerToolbar, Toolbar bottomToolbar,
            ToolbarBinding toolbarContents) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        this.toolbar = toolbar;
        this.coordinatorLayout = coordinatorLayout;
        this.fragmentContainer = fragmentContainer;
        this.linearLayout = linearLayout;
        this.lowerToolbar = lowerToolbar;
        this.bottomToolbar = bottomToolbar;
        this.toolbarContents = toolbarContents;
    }
}
