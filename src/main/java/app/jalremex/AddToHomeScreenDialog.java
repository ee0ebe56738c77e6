/*
 * Builds a dialog that lets the user name and confirm a home-screen shortcut for a page.
 * newInstance packs the URL, title, blocking flag and optional icon into the fragment arguments,
 * and onCreateDialog reads them back to fill the layout. The add button then hands the shown icon,
 * the URL and the edited title to ShortcutCreator before closing.
 */
package app.jalremex;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.shortcut.LetterUtils;
import app.shortcut.ShortcutCreator;

import com.lanbetia.webexplorer.R;

public class AddToHomeScreenDialog extends DialogFragment{

    private Bitmap icon;
		

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the fragment was not created through newInstance or given
        // arguments another way.
        String url = this.requireArguments().getString("url");
        String title = this.requireArguments().getString("title");
        boolean blockingEnabled = this.requireArguments().getBoolean("blocking_enabled");
        icon = this.requireArguments().getParcelable("icon");

				MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
					requireActivity());
        builder.setCancelable(
					true);
        builder.setTitle(
					requireActivity().getString(
						R.string.menu_add_to_home_screen));

        // Inflated with a null parent because the dialog builder, not a container, takes the view.
        View v = requireActivity().getLayoutInflater().inflate(R.layout.add_to_homescreen, null);
        builder.setView(v);

        // Without a supplied icon, a letter icon is generated from the URL, so the preview and the
        // shortcut get a generated image instead.
        Bitmap bitmap = icon != null ? icon
            : LetterUtils.createLetterIcon(requireContext(),
                LetterUtils.getLetter(url));

        ImageView imageview = v.findViewById(R.id.homescreen_icon);

        imageview.setImageBitmap(
					bitmap);

        Button cancel = v.findViewById(R.id.addtohomescreen_dialog_cancel);
        Button add = v.findViewById(R.id.addtohomescreen_dialog_add);

        cancel.setText(
					getString(
						R.string.dialog_addtohomescreen_action_cancel));
        add.setText(
					getString(
						R.string.dialog_addtohomescreen_action_add));

        LinearLayout warningLayout = v.findViewById(R.id.homescreen_dialog_warning_layout);

        // The warning row is shown only when blocking is disabled for the shortcut.
        warningLayout.setVisibility(
					blockingEnabled ? View.GONE : View.VISIBLE);

        final EditText editText = v.findViewById(R.id.edit_title);
        // An empty or null title leaves the field blank; otherwise the cursor is placed after the
        // last character so typing appends.
        if (!TextUtils.isEmpty(title)) {
            editText.setText(
							title);
            editText.setSelection(
							title.length());
        }

        cancel.setOnClickListener(view ->
					onCancelClicked(
						view));
        add.setOnClickListener(view ->
					onAddClicked(
						url, bitmap, editText, blockingEnabled, view));

        return builder.create();
    }

    private void onCancelClicked(View view){
			dismiss();
    }

    /**
     * The title is trimmed, so surrounding whitespace never reaches the shortcut, and an all-space
     * title becomes empty.
     */
    private void onAddClicked(String url, Bitmap bitmap, EditText editText, boolean blockingEnabled, View view){
			// The shortcut gets the icon the dialog shows.
			ShortcutCreator.createShortcut(requireContext(),
				bitmap,
				url, editText.getText().toString().trim(), blockingEnabled);
			dismiss();
    }

    public static AddToHomeScreenDialog newInstance(String url, String title, boolean blockingEnabled, Bitmap icon){
			AddToHomeScreenDialog dialog = new AddToHomeScreenDialog();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("title", title);
			bundle.putBoolean("blocking_enabled", blockingEnabled);
			bundle.putParcelable("icon", icon);
			dialog.setArguments(bundle);
			return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Dialog dialog = getDialog();
			if (dialog != null) {
					Window window = dialog.getWindow();
					if (window != null) {
							// Requests the soft keyboard as the dialog opens, so the title field
							// can be edited at once.
							window.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					}
			}
    }
    
}
