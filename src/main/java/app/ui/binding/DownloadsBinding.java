/*
 * Abstract base of the downloads screen's binding. A subclass locates the toolbar, the five chips,
 * the progress bar, the empty text and the list and passes them to the constructor. The
 * constructor stores each in a final public field for callers to use directly.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

/**
 * Binding of the downloads screen: toolbar, the file-type chips (their ids are the ones the
 * click handler tests), progress bar, empty text and list.
 */
public abstract class DownloadsBinding extends ViewDataBinding {

    public final Toolbar toolbar;
    public final Chip allChip;
    public final Chip imagesChip;
    public final Chip videosChip;
    public final Chip audioChip;
    public final Chip otherChip;
    public final ProgressBar progressBar;
    public final TextView noDownloads;
    public final RecyclerView recyclerView;

    /**
     * Parameters follow the field order. All five chips share one type, so the compiler cannot
     * catch a swap among them.
     */
    protected DownloadsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Toolbar toolbar, Chip allChip, Chip imagesChip, Chip videosChip, Chip audioChip,
            Chip otherChip, ProgressBar progressBar, TextView noDownloads, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.allChip = allChip;
        this.imagesChip = imagesChip;
        this.videosChip = videosChip;
        this.audioChip = audioChip;
        this.otherChip = otherChip;
        this.progressBar = progressBar;
        this.noDownloads = noDownloads;
        this.recyclerView = recyclerView;
    }
}
