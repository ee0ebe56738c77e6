/*
 * Shows an edit dialog prefilled with a bookmark's url and title from its arguments. On OK it
 * writes the edited text back for the given id on a background thread. That thread then posts a
 * refresh to the main thread, reloading whichever of the two bookmark screens hosts the dialog.
 * Cancel and OK both close the dialog right away, and OK does not wait for the write to finish.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.activity.BookmarkActivity;
import com.lanbetia.webexplorer.database.AppDatabase;
import com.lanbetia.webexplorer.web2.BookmarksActivity;

public class EditBookmarkDialogFragment extends DialogFragment implements View.OnClickListener {
    private void dismissDialog(View v) {
        dismiss();
    }

    /**
     * The text is read at the moment of the click. The id comes from the arguments read in
     * onCreateDialog.
     */
    private void saveBookmark(EditText editTextUrl, EditText editTextTitle, int id, View v) {
        new SaveBookmarkThread(
                requireActivity(),
                editTextUrl.getText().toString(),
                editTextTitle.getText().toString(),
                id
        ).start();
        dismiss();
    }

    /**
     * The id travels as an int argument and picks the row that the update targets.
     */
    public static EditBookmarkDialogFragment newInstance(String url, String title, int id) {
        EditBookmarkDialogFragment dialog = new EditBookmarkDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putInt("id", id);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Asks for the soft keyboard to appear with the dialog so the fields can be edited
                // straight away.
                window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                );
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the arguments from newInstance; without them requireArguments() throws.
        String url = requireArguments().getString("url");
        String title = requireArguments().getString("title");
        int id = requireArguments().getInt("id");
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
        builder.setCancelable(true);
        builder.setTitle(requireActivity().getString(R.string.edit_bookmark));
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Inflated without a parent because setView attaches it to the dialog.
        View layout = inflater.inflate(R.layout.editbookmarkdialog, null);
        EditText editTextUrl = layout.findViewById(R.id.url);
        editTextUrl.setText(url);
        EditText editTextTitle = layout.findViewById(R.id.title);
        editTextTitle.setText(title);

        Button buttonCancel = layout.findViewById(R.id.cancel);
        buttonCancel.setOnClickListener(v -> {
            dismissDialog(v);
        });

        Button buttonOk = layout.findViewById(R.id.ok);
        buttonOk.setOnClickListener(v -> {
            saveBookmark(editTextUrl, editTextTitle, id, v);
        });

        builder.setView(layout);

        return builder.create();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Holds the activity strongly until run finishes, so the refresh can still reach it after the
     * dialog is gone.
     */
    public static class SaveBookmarkThread extends Thread {
        Activity activity;
        String url;
        String title;
        int id;

        /**
         * Private, so only the enclosing dialog can start it.
         */
        private SaveBookmarkThread(Activity activity, String url, String title, int id) {
            this.activity = activity;
            this.url = url;
            this.title = title;
            this.id = id;
        }

        @Override
        public void run() {
            AppDatabase
                    .getInstance(activity)
                    .bookmarkDao()
                    .updateUrlAndTitle(url, title, id);
            // The refresh is posted to the main looper because the database call runs on this
            // background thread and views must be touched from the main thread.
            new Handler(Looper.getMainLooper()).post(
                    () -> refreshUi()
            );
        }

        private void refreshUi() {
            // The two checks are independent. A host of neither type gets no refresh, though the
            // update still happens.
            if (activity instanceof BookmarkActivity) {
                ((BookmarkActivity) activity).loadBookmarks();
            }
            if (activity instanceof BookmarksActivity) {
                ((BookmarksActivity) activity).resetToRoot();
            }
        }
    }
}
