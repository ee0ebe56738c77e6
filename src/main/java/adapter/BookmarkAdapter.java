/*
 * Feeds bookmark suggestions into a list view, one row per item showing its url and title. Every
 * item is cast to AddBookMarkActivity.BookmarkSuggestion when it is drawn or filtered. The adapter
 * keeps two lists. The filter reads only allItems, while getCount, getItem and getView read
 * filteredItems. Filter results replace filteredItems on publish, and updateItems replaces both
 * lists at once.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.activity.AddBookMarkActivity;

import java.util.ArrayList;

public class BookmarkAdapter extends BaseAdapter implements Filterable{

	/**
	 * Source list for filtering; rows are never drawn from it directly.
	 */
	private ArrayList allItems = new ArrayList();
	
	/**
	 * The list that rows are drawn from; publishResults swaps this reference for a new list
	 * instead of editing it.
	 */
	private ArrayList filteredItems = new ArrayList();

	private Filter filter;

	Context context;
	
	/**
	 * Items are copied into both lists, so later changes to the caller's list don't show. Any item
	 * that is not a BookmarkSuggestion makes getView throw ClassCastException.
	 */
	public BookmarkAdapter(Context context, ArrayList items) {
		this.context = context;
		
		filter = new BookmarkFilter();
		
		filteredItems.addAll(items);
		allItems.addAll(items);
		
	}
	
	/**
	 * Resets both lists to the new items, which also drops whatever subset an earlier filter had
	 * left in filteredItems.
	 */
	public void updateItems(ArrayList items) {
		filteredItems.clear();
		
		filteredItems.addAll(items);
		
		allItems.clear();
		allItems.addAll(items);
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filteredItems == null ? 0 : filteredItems.size();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public Object getItem(int position) {
		return filteredItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so the same bookmark gets a different id after
		// filtering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when there is no recycled row; the holder kept in the tag saves the
		// findViewById lookups on reuse.
		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.addbookmark_items, parent,
			false);

			holder.urlView = convertView.findViewById(R.id.web);

			holder.titleView = convertView.findViewById(R.id.title);

			convertView.setTag(holder);
		} else {
			// A recycled row always carries the holder that the branch above stored in its tag.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.urlView.setText(((AddBookMarkActivity.BookmarkSuggestion)filteredItems.get(position)).getUrl());

		holder.titleView.setText(((AddBookMarkActivity.BookmarkSuggestion)filteredItems.get(position)).getTitle());

		return convertView;
	}

	private class BookmarkFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			// A null constraint restores the full list. Matching is a lowercase substring test on
			// url or title, so "GOO" matches "google.com"; an empty query matches everything.
			// This runs on the filter's worker thread, so it fills a new list and leaves the one
			// the UI is reading to publishResults.
			ArrayList list = new ArrayList();
			if (allItems != null && constraint != null) {
				String query = constraint.toString().toLowerCase();
				
				for (int i = 0; i < allItems.size(); i++) {
					if (((AddBookMarkActivity.BookmarkSuggestion)allItems.get(i)).getUrl().toLowerCase().contains(query) || ((AddBookMarkActivity.BookmarkSuggestion)allItems.get(i)).getTitle().toLowerCase().contains(query)) {
						list.add(allItems.get(i));
					}
				}
			} else {
				list.addAll(allItems);
			}
			
			FilterResults results = new FilterResults();
			
			results.values = list;
			results.count = list.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
										FilterResults results) {
			
			// Swaps in the filtered list on the UI thread, then refreshes.
			filteredItems = (ArrayList) results.values;
			notifyDataSetChanged();
			
		}

	}

	/**
	 * Caches the two text views of one row.
	 */
	static class ViewHolder {
		TextView titleView;
		TextView urlView;
	}

}
