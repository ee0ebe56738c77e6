/*
 * Lists bookmark folders as targets for moving one bookmark, with position 0 acting as a "new
 * folder" row. Tapping position 0 opens NewBookmarkDialogFragment, and once that saves,
 * MoveBookmarkActivity is asked to reload its folders. Tapping any other row starts a
 * MoveBookmarkTask. The task sets the bookmark's parent to that folder in the database, then
 * finishes the activity with RESULT_OK. The adapter keeps the list passed to its constructor, so
 * setFolders changes that same list object.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.activity.MoveBookmarkActivity;
import com.lanbetia.webexplorer.database.AppDatabase;

import app.dialogs.NewBookmarkDialogFragment;
import bookmarks.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class MoveBookmarkAdapter extends RecyclerView.Adapter {

    Activity activity;
    /**
     * The constructor's list itself; element 0 is the row that creates a new folder, and the rest
     * are folders.
     */
    List folders;

    public MoveBookmarkAdapter(ArrayList<Bookmark> bookmarks, Activity activity) {
        this.folders = bookmarks;
        this.activity = activity;
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.movebookmarkadapter, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        bindFolder(folderViewHolder, position);
    }

    public void bindFolder(FolderViewHolder holder, int position){
        // Row 0 gets the add icon and the others a folder icon, while every row's text, row 0
        // included, is the title of the Bookmark at that position.
        if (position == 0){
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_add_grey_24dp));
        }else{
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_folder));
        }
        holder.nameView.setText(((Bookmark)folders.get(position)).getTitle());
    }

    /**
     * Replaces the contents in place and rebinds every row.
     */
    public void setFolders(ArrayList<Bookmark> bookmarks){
        folders.clear();
        folders.addAll(bookmarks);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    class FolderViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView nameView;
        LinearLayout containerView;

        FolderViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.text);
            containerView = itemView.findViewById(R.id.container);
            // The whole row container is the tap target; the icon and text have no listeners of
            // their own.
            containerView.setOnClickListener(v -> {
                onFolderClick(v);
            });
        }

        private void onNewFolderCreated(){
            ((MoveBookmarkActivity)activity).reloadFolders();
        }

        private void onFolderClick(View v){
            int position = getAdapterPosition();
            // A row being removed or not yet laid out has no position, so its tap is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            if (position == 0) {
                NewBookmarkDialogFragment dialog = new NewBookmarkDialogFragment();
                dialog.setOnSavedCallback(() -> {
                    onNewFolderCreated();
                });
                // Any dialog already shown under the same tag is removed in this transaction, so
                // repeated taps do not stack two dialogs.
                FragmentTransaction ft = ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();
                Fragment prev = ((FragmentActivity)activity).getSupportFragmentManager().findFragmentByTag("newbookmarkfolderdialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                dialog.show(ft, "newbookmarkfolderdialog");
            } else {
                Bookmark bookmark = (Bookmark) folders.get(position);
                // Moves the bookmark whose id is held statically on MoveBookmarkActivity into the
                // chosen folder. The move runs on its own thread, and the activity finishes once
                // it is done, so the caller's reload sees it.
                new MoveBookmarkTask(MoveBookmarkActivity.bookmarkId, bookmark.getId()).start();
            }
        }
    }

    /**
     * Does the database update off the UI thread, then returns to the UI thread to set the result
     * and finish the activity.
     */
    class MoveBookmarkTask extends Thread{
        int bookmarkId, folderId;

        public MoveBookmarkTask(int bookmarkId, int folderId) {
            this.bookmarkId = bookmarkId;
            this.folderId = folderId;
        }

        @Override
        public void run() {
            // updateParent is given the moved bookmark's id and the chosen folder's id, in that
            // order.
            AppDatabase
                    .getInstance(activity)
                    .bookmarkDao()
                    .updateParent(bookmarkId, folderId);
            activity.runOnUiThread(() -> {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            });
        }
    }
}
