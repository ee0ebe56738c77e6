/*
 * Creates a new bookmark entry from a typed title and hands it to BookmarkSaver, which runs on its
 * own thread. The entry gets an empty url, the current time, and no icon. Its parent is the folder
 * on top of the host screen's folder stack, or 0 when there is none. The caller can set a callback
 * first, which is passed along to the saver.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

import androidx.fragment.app.DialogFragment;

import adapter.BookmarkEditor;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import bookmarks.Bookmark;
import bookmarks.BookmarkSaver;

import com.lanbetia.webexplorer.R;

public class NewBookmarkDialogFragment extends DialogFragment {
    /**
     * Held only in this instance and not in the arguments, so a recreated fragment has none unless
     * the caller sets it again; null is passed on when it is unset.
     */
    private Runnable onSavedCallback;

    /**
     * The last element of the stack is the open folder. With stack [0, 12, 37] the parent is 37,
     * and with a null or empty stack it is 0.
     */
    private void saveNewFolder(EditText editTextTitle, View v) {
        Bookmark folder = new Bookmark();
        folder.setTitle(editTextTitle.getText().toString());
        folder.setUrl("");
        folder.setTimestamp(System.currentTimeMillis());

        // the new entry goes into the folder currently open on the screen that shows this dialog,
        // or the root
        List<Integer> folderStack = BookmarkEditor.Companion.folderStackOf(requireActivity());
        if (folderStack == null || folderStack.isEmpty()) {
            folder.setParent(0);
        } else {
            folder.setParent(
                    folderStack.get(
                            folderStack.size() - 1
                    )
            );
        }

        folder.setIcon(null);
        // Saving runs on the saver's thread, and the dialog is dismissed without waiting for it.
        new BookmarkSaver(folder, requireActivity(), onSavedCallback, null).start();

        dismiss();
    }

    public void setOnSavedCallback(Runnable callback) {
        onSavedCallback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                );
            }
        }
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
        builder.setCancelable(true);
        // Reuses the edit_bookmark string and reads no arguments, so the title field starts empty.
        builder.setTitle(requireActivity().getString(R.string.edit_bookmark));
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        View layout = inflater.inflate(R.layout.newbookmarkdialog, null);

        EditText editTextTitle = layout.findViewById(R.id.title);
        Button buttonCancel = layout.findViewById(R.id.cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button buttonOk = layout.findViewById(R.id.ok);
        buttonOk.setOnClickListener(v -> {
            saveNewFolder(editTextTitle, v);
        });

        builder.setView(layout);

        return builder.create();
    }
}
