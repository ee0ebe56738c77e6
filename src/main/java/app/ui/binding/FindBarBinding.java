/*
 * View binding for the find bar. bind looks up the match count and the text field among the view's
 * children and throws a NullPointerException naming the first missing id. Otherwise it builds the
 * binding with the passed view, cast to LinearLayout, as both root and findContainer.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.lanbetia.webexplorer.R;

/**
 * View binding for the find-in-page bar; its root is also findContainer.
 */
public final class FindBarBinding {

    private final LinearLayout rootLayout;
    public final LinearLayout findContainer;
    public final TextView matchCount;
    public final EditText text;

    private FindBarBinding(LinearLayout rootLayout, LinearLayout findContainer, TextView matchCount,
            EditText text) {
        this.rootLayout = rootLayout;
        this.findContainer = findContainer;
        this.matchCount = matchCount;
        this.text = text;
    }

    public static FindBarBinding bind(View view) {
        TextView _matchCount = (TextView)ViewBindings.findChildViewById(view, R.id.matchCount);
        if(_matchCount == null) {
            // getResourceName gives the id's full resource name, so the message says which view is
            // absent.
            String missingId = view.getResources().getResourceName(R.id.matchCount);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        EditText _text = (EditText)ViewBindings.findChildViewById(view, R.id.text);
        if(_text == null) {
            String missingId = view.getResources().getResourceName(R.id.text);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // A view that is not a LinearLayout fails here with a ClassCastException.
        return new FindBarBinding((LinearLayout)view, (LinearLayout)view, _matchCount, _text);
    }
}
