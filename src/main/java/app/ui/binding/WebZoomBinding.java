package app.ui.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of the text-size sheet: the zoom value, its seek bar, a preview page and the cancel
 * and OK buttons (ids cancel and ok).
 */
public abstract class WebZoomBinding extends ViewDataBinding {

    public final TextView sizeText;
    public final SeekBar seekBar;
    public final WebView webView;
    public final Button cancelButton;
    public final Button okButton;

    /**
     * Parameter order matches slots 1 to 5 of WebZoomBindingImpl: sizeText, seekBar, webView,
     * cancel, ok.
     */
    protected WebZoomBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView sizeText, SeekBar seekBar, WebView webView, Button cancelButton,
            Button okButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.sizeText = sizeText;
        this.seekBar = seekBar;
        this.webView = webView;
        this.cancelButton = cancelButton;
        this.okButton = okButton;
    }
}
