/*
 * Edits a bookmark folder's title in a dialog and saves it by id on a background thread, then
 * refreshes the host if it is BookmarksActivity. It follows the same flow as the bookmark editor
 * but has no url field; cancel and OK both dismiss at once.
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
import com.lanbetia.webexplorer.database.AppDatabase;
import com.lanbetia.webexplorer.web2.BookmarksActivity;

public class EditFolderDialogFragment extends DialogFragment {
    private void dismissDialog(View v) {
        dismiss();
    }

    /**
     * Passes a fixed empty url together with the typed title to the same updateUrlAndTitle call
     * the bookmark editor uses.
     */
    private void saveFolder(EditText editTextTitle, int id, View v) {
        new SaveFolderThread(
                requireActivity(),
                "",
                editTextTitle.getText().toString(),
                id
        ).start();
        dismiss();
    }

    /**
     * Only the title and id are stored. onCreateDialog reads both with requireArguments, so a
     * fragment created any other way throws there.
     */
    public static EditFolderDialogFragment newInstance(String title, int id) {
        EditFolderDialogFragment dialog = new EditFolderDialogFragment();
        Bundle args = new Bundle();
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
                // Shows the keyboard as the dialog opens so the title can be typed straight away.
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
        String title = requireArguments().getString("title");
        int id = requireArguments().getInt("id");
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
        builder.setCancelable(true);
        // Reuses the edit_bookmark string as the dialog title.
        builder.setTitle(requireActivity().getString(R.string.edit_bookmark));
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.editfolderdialog, null);

        EditText editTextTitle = layout.findViewById(R.id.title);
        editTextTitle.setText(title);

        Button buttonCancel = layout.findViewById(R.id.cancel);
        buttonCancel.setOnClickListener(v -> {
            dismissDialog(v);
        });

        Button buttonOk = layout.findViewById(R.id.ok);
        buttonOk.setOnClickListener(v -> {
            saveFolder(editTextTitle, id, v);
        });

        builder.setView(layout);

        return builder.create();
    }


    /**
     * Same shape as SaveBookmarkThread; the url field only carries the value on to the DAO call.
     */
    public static class SaveFolderThread extends Thread {
        Activity activity;
        String url;
        String title;
        int id;

        private SaveFolderThread(Activity activity, String url, String title, int id) {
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

            // Posting to the main looper keeps the activity call off this worker thread.
            new Handler(Looper.getMainLooper()).post(
                    () -> refreshUi()
            );
        }

        private void refreshUi() {
            // Only BookmarksActivity is refreshed here; any other host gets no refresh call.
            if (activity instanceof BookmarksActivity) {
                ((BookmarksActivity) activity).resetToRoot();
            }
        }
    }
}
