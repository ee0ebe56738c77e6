/*
 * Shows saved offline pages in a RecyclerView, drawing each row from filteredPages while allPages
 * keeps every page for the filter. All positions passed around refer to filteredPages. A title or
 * url click asks for storage permission and then returns the page's local file URL and its
 * original URL to the calling activity, which is finished. The more button opens a menu to share
 * or delete the page. Delete removes the database row on a background thread and the saved file,
 * then drops the entry from both lists.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import animations.UriUtils;

import app.ui.binding.OfflinePageItemBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.database.AppDatabase;
import com.lanbetia.webexplorer.util.PermissionHelper;

import core.AppSessionManager;
import core.StoragePermissions;

import app.model.RecentEntry;

import app.utils.WebStorage2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OfflinePageAdapter extends RecyclerView.Adapter<OfflinePageAdapter.PageViewHolder> implements Filterable {

	/**
	 * Every page, read only by the filter and by deletion.
	 */
	private List<RecentEntry> allPages;
	
	/**
	 * Pages currently shown; the filter replaces this reference on publish.
	 */
	private List<RecentEntry> filteredPages;
	
	private Filter filter;
	
	private Activity activity;
	
	public OfflinePageAdapter(Activity a, List<RecentEntry> original) {
		allPages = new ArrayList<RecentEntry>();
		filteredPages = new ArrayList<RecentEntry>();

		activity = a;
		allPages.addAll(original);
		filteredPages.addAll(original);
		
		filter = new PageFilter();
		
	}
	
	public void clearPages() {
		filteredPages.clear();
		allPages.clear();
		
		notifyDataSetChanged();
	}
	
	/**
	 * Appends to both lists without running the filter, so while a query is active the new pages
	 * show even if they would not match it.
	 */
	public void addPages(List<RecentEntry> items) {
		allPages.addAll(items);
		filteredPages.addAll(items);
		
		notifyDataSetChanged();
	}
	
	@Override
	public Filter getFilter() {
		return filter;
	}
	
	@Override
	public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Inflated through data binding and not attached to the parent, as RecyclerView adds the
		// row itself.
		OfflinePageItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.offline_page_item, parent, false);
		return new PageViewHolder(binding);
	}

	@Override
	public void onBindViewHolder(PageViewHolder holder, int position) {
		holder.bindPage(position);
	}
	
	@Override
	public int getItemCount() {
		return filteredPages.size();
	}

	
	/**
	 * One listener serves the title, url and more views of a row, and onClick tells them apart by
	 * view id.
	 */
	public class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		
		OfflinePageItemBinding binding;
		
		public PageViewHolder(OfflinePageItemBinding itemView) {
			super(itemView.getRoot());
			
			binding = itemView;
			
			binding.titleText.setOnClickListener(this);
			binding.urlText.setOnClickListener(this);
			binding.moreButton.setOnClickListener(this);
		}
		
		public void bindPage(int position) {

			// Binds the entry to the layout, which fills the text; the icon is loaded separately.
			RecentEntry entry = filteredPages.get(position);

			binding.setItem(entry);
			
			loadThumbnail(entry.getUrl(), binding.urlIcon);
			
		}
		
		/**
		 * The same position is opened on grant, denial or an earlier grant. The string resource is
		 * handed to the helper along with a fresh request code.
		 */
		private void requestStorageAndOpenPage(final int position) {
			// ask for storage permission, then open the page
			final int request = PermissionHelper.nextRequestCode();

			PermissionHelper permissionHelper = new PermissionHelper(activity, new PermissionHelper.PermissionListener() {
				@Override
				public void onGranted(int request) {
					openOfflinePage(position);
				}

				@Override
				public void onDenied(int request) {
					// the page is opened without the permission as well
					openOfflinePage(position);
				}

				@Override
				public void onAlreadyGranted(int request) {
					openOfflinePage(position);
				}
			}, activity.getString(R.string.download_no_sdcard_dlg_msg), request);

			// start request
			permissionHelper.requestPermissions(StoragePermissions.PERMISSIONS, request);
		}
		
		private void openOfflinePage(int position) {

			String mainUrl = filteredPages.get(position).getUrl();
			
			String offlineUrl;
			
			if (AppSessionManager.getInstance().useInternalSavedPages(activity))
				offlineUrl = "file://" + WebStorage2.getSavedPagePath(activity, filteredPages.get(position).getFileName());
			else
				offlineUrl = "file://" + WebStorage2.getMhtPath(filteredPages.get(position).getFileName());

			// The result carries both URLs under the keys offline_url and main_url. Once the
			// activity is finished with RESULT_OK, its caller receives them.
			Intent resultIntent = new Intent();
			
			resultIntent.putExtra("offline_url", offlineUrl);

			resultIntent.putExtra("main_url", mainUrl);

			activity.setResult(Activity.RESULT_OK, resultIntent);
			activity.finish();
		
		}

		@Override
		public void onClick(View view) {

			// getAdapterPosition() is -1 when the holder is no longer bound, so the click is
			// ignored.
			int position = getAdapterPosition();
			
			if (position == RecyclerView.NO_POSITION)
				return;

			// Only the more, title and url ids are handled; any other view id does nothing.
			switch (view.getId()) {

				case R.id.more:
					showPopupMenu(view, position);
					break;

				case R.id.title:
				case R.id.url:
					// Title and url clicks both lead to opening the page, whether permission is
					// granted or denied.
					requestStorageAndOpenPage(position);
					break;
			}

		}
		
		
	}
	
	private void loadThumbnail(String pageUrl, ImageView view) {
		
		// icon uri derived from the page url
		Uri iconUri = UriUtils.toFaviconUri(Uri.parse(pageUrl));
		
		// The globe drawable is shown while the favicon loads and stays if loading fails.
		RequestBuilder requestBuilder = Glide.with(view)
				.load(iconUri).placeholder(R.drawable.ic_language_black_24dp)
				.error(R.drawable.ic_language_black_24dp);

		requestBuilder.into(view);
	}
	
	private void showPopupMenu(View view, int position) {
		
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenuInflater().inflate(R.menu.offline_webpage, popup.getMenu());
		
		// The lambda keeps the position from when the menu was opened.
		popup.setOnMenuItemClickListener(item -> handleMenuItem(position, item));
		
        popup.show();
		
			
	}

	private boolean handleMenuItem(int position, MenuItem item) {
		switch (item.getItemId()) {

			case R.id.share:
				// share webpage
				sharePage(position);

				break;

			case R.id.delete:

				// Called before the lists change, while the position still points at the page.
				deletePage(position);
				
				// The page is removed from allPages by equality, since its index there can differ
				// from its index in filteredPages.
				allPages.remove(filteredPages.get(position));
				filteredPages.remove(position);
				
				notifyItemRemoved(position);
				// Rebinds the rows from the removed position onward, so their bound data follows
				// the shifted list.
				notifyItemRangeChanged(position, filteredPages.size());
				
				break;
		}
		// True for every item, so each menu click counts as handled.
		return true;
	}
	
	/**
	 * Static, so it holds no reference to the adapter, only the context and the page to delete.
	 */
	private static class DeletePageThread extends Thread {

		Context context;
		RecentEntry page;

		public DeletePageThread(Context context, RecentEntry page) {
			this.context = context;
			this.page = page;
		}

		@Override
		public void run() {
			AppDatabase.getInstance(context).savedPageDao().delete(page);
		}
	}
	
	private void deletePage(int position) {

		// The database delete runs on its own thread while the file is removed here. If removing
		// the file throws JSONException, an error toast is shown, but the delete thread has
		// already started. handleMenuItem still drops the entry from the lists.
		try {
			// remove page from database
			new DeletePageThread(activity, filteredPages.get(position)).start();

			// delete offline file
			WebStorage2.removeOfflinePage(activity, filteredPages.get(position).getFileName());

		} catch (JSONException e) {
			Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
		}
	}

	public void sharePage(int position) {

		try {

			Intent sharePageIntent = new Intent();
			sharePageIntent.setAction(Intent.ACTION_SEND);
			sharePageIntent.putExtra(Intent.EXTRA_TEXT, filteredPages.get(position).getUrl());
			sharePageIntent.setType("text/plain");

			// An IllegalStateException is sent to Crashlytics and not rethrown, so nothing else
			// happens on failure.
			activity.startActivity(Intent.createChooser(sharePageIntent, "Share This Webpage"));

		} catch (IllegalStateException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

	}
	
	
	private class PageFilter extends Filter {

		@Override
		protected Filter.FilterResults performFiltering(CharSequence constraint) {

			// Same rule as the bookmark filter: a null constraint shows every page, otherwise a
			// case-insensitive substring match on url or title. This runs off the main thread, so
			// the matches go to a new list and the shown one is replaced only in publishResults.
			List<RecentEntry> matches = new ArrayList<RecentEntry>();
			if (allPages != null && constraint != null) {

				String query = constraint.toString().toLowerCase();

				for (int i = 0; i < allPages.size(); i++) {

					// Because && binds tighter than ||, this reads as a url match, or a non-null
					// title that matches. A page with a null title can match only on its url,
					// while a null url would throw.
					if (allPages.get(i).getUrl().toLowerCase().contains(query) || allPages.get(i).getTitle() != null && allPages.get(i).getTitle().toLowerCase().contains(query)) {
						matches.add(allPages.get(i));
					}

				}

			} else {
				matches.addAll(allPages);
			}

			FilterResults results = new FilterResults();

			results.values = matches;
			results.count = matches.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// The cast is unchecked; results.values is the new list produced in performFiltering.
			filteredPages = (ArrayList<RecentEntry>) results.values;
			notifyDataSetChanged();

		}

	}
	
}
