/*
 * Backs a list of saved favorites, showing each item's URL and title, and narrows it by a text
 * query. It keeps two lists. allFavorites holds every item given to the constructor or to
 * setFavorites. visibleFavorites is what getCount, getItem and getView read. FavoriteFilter builds
 * a matching subset of allFavorites on a worker thread, and publishResults swaps that subset in as
 * visibleFavorites. Filtering itself never changes allFavorites, so a null query can restore the
 * full set.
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

import java.util.ArrayList;

import app.model.FavoriteItem;

public class FavoriteAdapter extends BaseAdapter implements Filterable {

    /**
     * The source for every filter pass; only the constructor and setFavorites change its contents.
     */
    private ArrayList<FavoriteItem> allFavorites = new ArrayList<>();
    /**
     * publishResults replaces this reference with the filter's new list, so after a filter it is
     * no longer the list filled here.
     */
    private ArrayList<FavoriteItem> visibleFavorites = new ArrayList<>();
    Context context;
    private Filter filter;

    /**
     * Each list gets its own ArrayList filled from the given items, so removing or filtering here
     * does not resize the caller's list.
     */
    public FavoriteAdapter(Context context, ArrayList<FavoriteItem> favoriteItems){
        this.context = context;
        filter = new FavoriteFilter();
        this.allFavorites.addAll(favoriteItems);
        this.visibleFavorites.addAll(favoriteItems);
    }

    /**
     * Clears and refills both lists, which drops any earlier filter result; the whole new set
     * shows until the filter runs again.
     */
    public void setFavorites(ArrayList<FavoriteItem> items){
        allFavorites.clear();
        visibleFavorites.clear();

        visibleFavorites.addAll(items);
        allFavorites.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleFavorites == null ? 0 : visibleFavorites.size();
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    @Override
    public Object getItem(int position) {
        return visibleFavorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the same favorite can get a different id after the
        // visible list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteViewHolder viewHolder;
        View view;

        // A recycled row already carries its holder in its tag, so the findViewById lookups run
        // only once per inflated row.
        if (convertView == null) {
            viewHolder = new FavoriteViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.favorite_items, parent, false);

            viewHolder.urlView = view.findViewById(R.id.web);
            viewHolder.titleView = view.findViewById(R.id.title);
            view.setTag(viewHolder);
        }
        else {
            view = convertView;
            viewHolder = (FavoriteViewHolder) view.getTag();
        }

        // Binds from visibleFavorites, the same list getCount sizes, so positions from the view
        // always index this list.
        viewHolder.urlView.setText(visibleFavorites.get(position).getUrl());
        viewHolder.titleView.setText(visibleFavorites.get(position).getTitle());

        return view;
    }

    static class FavoriteViewHolder {
        TextView urlView;
        TextView titleView;
    }

    private class FavoriteFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the stored text and the query are lowercased. A null constraint restores the
            // full list. This runs on the filter worker thread, so it fills a fresh list, not the
            // one the view reads.
            ArrayList<FavoriteItem> list = new ArrayList<>();
            if (allFavorites != null && constraint != null){
                String query = constraint.toString().toLowerCase();
                for (int i = 0;i < allFavorites.size();i++){
                    // The query may appear anywhere in the URL or the title; for example, the
                    // query "News" becomes "news" and matches a title "Daily News".
                    String url = allFavorites.get(i).getUrl().toLowerCase();
                    if (url.contains(query) || allFavorites.get(i).getTitle().toLowerCase().contains(query)){
                        list.add(allFavorites.get(i));
                    }
                }
            }
            else {
                list.addAll(allFavorites);
            }
            FilterResults results = new FilterResults();
            results.values = list;
            results.count = list.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The view reads the filtered list only from here on, on the UI thread.
            visibleFavorites = (ArrayList<FavoriteItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
