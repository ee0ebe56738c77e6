/*
 * Holds the four views of a speed-dial tile in final fields set once by the constructor. The
 * subclass finds them in the layout and passes them in order: outer frame, icon, second frame and
 * title.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of one speed-dial tile: the icon frame and icon, and the title frame and title.
 */
public abstract class SiteIconBinding extends ViewDataBinding {

    public final FrameLayout frameLayout;
    /**
     * The name urlIconn matches the view id url_iconn.
     */
    public final ImageView urlIconn;
    public final FrameLayout secondFrame;
    public final TextView titleText;

    protected SiteIconBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout frameLayout, ImageView urlIconn, FrameLayout secondFrame, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frameLayout = frameLayout;
        this.urlIconn = urlIconn;
        this.secondFrame = secondFrame;
        this.titleText = titleText;
    }
}
