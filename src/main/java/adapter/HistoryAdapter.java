/*
 * Drives a RecyclerView of browsing history made of date header rows and entry rows, with text
 * filtering, multi-select and deletion. allItems keeps every entry, while visibleItems is what
 * positions, view types and binding refer to; HistoryFilter rebuilds visibleItems from allItems.
 * Selection is a set of visible positions in selectedItems. While any position is selected, taps
 * go to the hosting activity through HistoryListener and the overflow buttons hide. Deleting hands
 * each entry to a DeleteHistoryItemThread and removes it from both lists right away, so the list
 * updates without waiting for storage.
 */
package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.shortcut.LetterUtils;

import com.bumptech.glide.Glide;
import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.activity.HistoryActivity;

import app.history.DeleteHistoryItemThread;
import app.history.HistoryItem;
import app.utils.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import app.model.BookmarkData;

public class HistoryAdapter extends RecyclerView.Adapter implements Filterable{

    private ArrayList<BookmarkData> visibleItems = new ArrayList<>();
    private ArrayList<BookmarkData> allItems = new ArrayList<>();
    private Activity activity;
    private HistoryFilter filter;
    /**
     * Palette for the letter badge; randomColor picks one of these three on each bind.
     */
    private String[] colors = {
            "#5bc0de", "#d62d20", "#ff9900"
    };
    /**
     * The constructor casts the activity to this interface, so a hosting activity that does not
     * implement HistoryListener makes construction throw ClassCastException.
     */
    private HistoryListener listener;
    /**
     * Keys are positions in visibleItems and exist only for selected rows, so size() is the
     * selected count and zero means not in selection mode.
     */
    private SparseBooleanArray selectedItems;
    private int lastClicked;

    public HistoryAdapter(Activity activity, List<BookmarkData> historyItems){
        this.activity = activity;
        this.visibleItems.addAll(historyItems);
        this.allItems.addAll(historyItems);
        this.filter = new HistoryFilter();
        this.listener = (HistoryListener) activity;
        this.lastClicked = -1;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns a layout id as the view type, so it is compared to
        // R.layout.history directly, and every other type gets the header layout.
        if (viewType == R.layout.history) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history, parent, false);
            return new ItemViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_history_header_item, parent, false);
            return new HeaderViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookmarkData item = visibleItems.get(position);
        if (item.isHeader()){
            String date = item.getDate();
            String headerDate = null;
            // Header dates are dd-MM-yyyy strings, matched against today and yesterday formatted
            // the same way; any other date is shown as stored.
            if (date.equals(todayDate())){
                headerDate = activity.getString(R.string.today);
            }else if(date.equals(yesterdayDate())){
                headerDate = activity.getString(R.string.yesterday);
            }else{
                headerDate = item.getDate();
            }
            HeaderViewHolder viewHolder = (HeaderViewHolder)holder;
            viewHolder.headerView.setText(headerDate);
        }
        else{
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.url.setText(item.getUrl());
            String title = item.getTitle();
            String displayTitle;
            // An entry with a null or empty title shows AppUtils.getLastDotSegment of its URL
            // instead.
            if (TextUtils.isEmpty(title)){
                displayTitle = AppUtils.getLastDotSegment(item.getUrl());
            }else{
                displayTitle = title;
            }
            viewHolder.title.setText(displayTitle);

            // There are three exclusive leading visuals: the mark card when the row is selected, a
            // colored letter badge when there is no icon path, and a favicon otherwise. Each
            // branch sets all three visibilities because holders are recycled and can still show
            // another row's state.
            if (selectedItems.get(position, false)){
                viewHolder.iconFrame.setVisibility(View.GONE);
                viewHolder.letterFrame.setVisibility(View.GONE);
                viewHolder.markCard.setVisibility(View.VISIBLE);
            }else{
                if (item.getIconPath() == null){
                    viewHolder.markCard.setVisibility(View.GONE);
                    viewHolder.iconFrame.setVisibility(View.GONE);
                    viewHolder.letterFrame.setVisibility(View.VISIBLE);
                    char letter = LetterUtils.getLetter(item.getUrl());
                    viewHolder.letterView.setText(String.valueOf(letter));
                    // A new random color is drawn on every bind, so a row's badge color can change
                    // each time it is rebound.
                    String color = randomColor();
                    ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(color));
                    viewHolder.colorView.setImageDrawable(colorDrawable);
                }else{
                    viewHolder.letterFrame.setVisibility(View.GONE);
                    viewHolder.markCard.setVisibility(View.GONE);
                    viewHolder.iconFrame.setVisibility(View.VISIBLE);
                    // The icon path only chooses this branch; the image itself is fetched from the
                    // entry URL's host.
                    loadFavicon(item.getUrl(), viewHolder.iconView);
                }
            }

            // The per-row delete (overflow) button is shown only outside selection mode.
            if (selectedItems.size() == 0){
                viewHolder.overflowButton.setVisibility(View.VISIBLE);
            }else{
                viewHolder.overflowButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Rebinds every row so the mark cards and overflow buttons go back to their unselected state.
     */
    public void clearSelection() {
        selectedItems.clear();
        lastClicked = -1;
        this.notifyDataSetChanged();
    }

    public void onItemClick(int position){
        // getAdapterPosition gives NO_POSITION while a row is being removed or before layout, so
        // such taps are ignored.
        if (position == RecyclerView.NO_POSITION) return;

        // In selection mode the listener decides what a tap does; otherwise the entry's URL is
        // returned to HistoryActivity.
        if (selectedItems.size() > 0){
            listener.onSelectionClick(position);
        }else{
            ((HistoryActivity)activity).returnUrl(visibleItems.get(position).getUrl());
        }
    }

    public Uri getFaviconUri(Uri urlUri){
        String host = urlUri.getHost();
        if (TextUtils.isEmpty(host))
            return null;

        String faviconURL = String.format("https://proxy.duckduckgo.com/ip3/%s.ico", host);
        return Uri.parse(faviconURL);
    }

    public BookmarkData getHistoryItem(int position){
        return visibleItems.get(position);
    }

    public int getSelectedCount(){
        return selectedItems.size();
    }

    /**
     * The result is in ascending position order, since SparseBooleanArray keeps its keys sorted.
     */
    public List<Integer> getSelectedIds() {
        List<Integer> keys = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); ++i) {
            keys.add(selectedItems.keyAt(i));
        }
        return keys;
    }

    public String randomColor(){
        Random random = new Random();
        int i = random.nextInt(3);
        return colors[i];
    }

    /**
     * The row's id, timestamp, title and URL are copied into a HistoryItem for the background
     * delete, then the row leaves both lists. notifyItemRangeChanged rebinds the rows after it so
     * their positions are refreshed.
     */
    public void deleteItem(int position){
        if (position == RecyclerView.NO_POSITION) return;

        HistoryItem item = new HistoryItem();
        item.setId(visibleItems.get(position).getId());
        item.setTimestamp(visibleItems.get(position).getTimestamp());
        item.setTitle(visibleItems.get(position).getTitle());
        item.setUrl(visibleItems.get(position).getUrl());
        new DeleteHistoryItemThread(item, activity).start();
        // Must run before the removal from visibleItems, because it searches allItems by the
        // reference still held there.
        removeFromAll(visibleItems.get(position));
        visibleItems.remove(position);

        notifyItemRemoved(position);
        notifyItemRangeChanged(position, visibleItems.size());
    }

    /**
     * All positions are resolved to entries before anything is removed, so removals cannot shift
     * the positions still to be read; for example, positions 1 and 3 are both looked up first.
     */
    public void deleteItems(List<Integer> positions) {
        ArrayList<BookmarkData> selectedItems = new ArrayList<>();
        for (Integer position : positions) {
            selectedItems.add(visibleItems.get(position));
        }

        for (BookmarkData item : selectedItems) {
            HistoryItem historyItem = new HistoryItem();
            historyItem.setId(item.getId());
            historyItem.setTimestamp(item.getTimestamp());
            historyItem.setTitle(item.getTitle());
            historyItem.setUrl(item.getUrl());
            new DeleteHistoryItemThread(historyItem, activity).start();
            removeFromAll(item);
        }

        // clearSelection then empties the selection and rebinds every row, which also covers the
        // removed ones.
        visibleItems.removeAll(selectedItems);
        clearSelection();
    }

    /**
     * Toggling adds or removes the key; only this row is rebound.
     */
    public void toggleSelection(int position){
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        }else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Replaces both lists and drops any earlier filter result, showing everything until the filter
     * runs again.
     */
    public void setItems(List<BookmarkData> items){
        visibleItems.clear();
        allItems.clear();

        visibleItems.addAll(items);
        allItems.addAll(items);

        notifyDataSetChanged();
    }

    private String todayDate(){
        Date date = Calendar.getInstance().getTime();
        // Header dates must use this same pattern for the today match in onBindViewHolder to hit.
        DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        String today = format.format(date);

        return today;
    }

    private String yesterdayDate(){
        Calendar calendar = Calendar.getInstance();
        // Calendar.add steps back across month and year boundaries; for example, the first of a
        // month gives the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        String yesterday = format.format(calendar.getTime());

        return yesterday;
    }

    private void loadFavicon(String url, ImageView imageView){
        Uri website = getFaviconUri(Uri.parse(url));
        Glide.with(imageView)
                .load(website)
                .placeholder(R.drawable.ic_language_black_24dp)
                .error(R.drawable.ic_language_black_24dp)
                .into(imageView);
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        BookmarkData item = visibleItems.get(position);
        // The layout id serves as the view type, so onCreateViewHolder can inflate it without a
        // separate mapping.
        return item.isHeader() ? R.layout.adapter_history_header_item : R.layout.history;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder{

        TextView headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.headerView = itemView.findViewById(R.id.header);
        }
    }

    /**
     * Title and URL share the tap and long-press handling, while the overflow icon deletes just
     * this row.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener, View.OnLongClickListener{
        public TextView title, url;
        ImageView overflowButton;
        ImageView iconView;
        FrameLayout iconFrame;
        CardView markCard;
        FrameLayout letterFrame;
        TextView letterView;
        CircleImageView colorView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.url_title);
            title.setOnClickListener(this);
            url = itemView.findViewById(R.id.url);
            url.setOnClickListener(this);
            title.setOnLongClickListener(this);
            url.setOnLongClickListener(this);
            overflowButton = itemView.findViewById(R.id.overflow);
            overflowButton.setOnClickListener(this);
            iconView = itemView.findViewById(R.id.urlIcon);
            iconFrame = itemView.findViewById(R.id.rewine);
            markCard = itemView.findViewById(R.id.mark);
            letterFrame = itemView.findViewById(R.id.frameLayout);
            letterView = itemView.findViewById(R.id.image_letter);
            colorView = itemView.findViewById(R.id.color);
        }

        @Override
        public void onClick(View v) {
            // The view id of the clicked child picks the action; the overflow button deletes, and
            // title or URL act as a row tap.
            switch (v.getId()){
                case R.id.overflow:
                    deleteItem(getAdapterPosition());
                    break;

                case R.id.url_title:
                case R.id.url:
                    onItemClick(getAdapterPosition());
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            // Returning true consumes the long press even without a position, so no ordinary click
            // follows it.
            if (position == RecyclerView.NO_POSITION) return true;
            listener.onItemLongClick(position);
            return true;
        }
    }

    private class HistoryFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Runs on the filter's worker thread: a new list is filled, and the shown one is
            // replaced only in publishResults.
            ArrayList<BookmarkData> list = new ArrayList<>();
            if (allItems != null && constraint != null) {
                for (int i = 0; i < allItems.size(); i++) {
                    // Items without a URL only match an empty query
                    if (allItems.get(i).getUrl() == null) {
                        if (constraint.equals("")) {
                            list.add(allItems.get(i));
                        }
                    } else {
                        // Lowercased stored text against the lowercased constraint; a null title
                        // matches through the URL only.
                        String query = constraint.toString().toLowerCase();
                        String title = allItems.get(i).getTitle();
                        if (allItems.get(i).getUrl().toLowerCase().contains(query)
                                || (title != null && title.toLowerCase().contains(query))) {
                            list.add(allItems.get(i));
                        }
                    }
                }
            } else {
                list.addAll(allItems);
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = list;
            filterResults.count = list.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the new list on the UI thread and rebinds all rows.
            visibleItems = (ArrayList<BookmarkData>)results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the hosting activity: onSelectionClick receives taps during selection mode,
     * and onItemLongClick receives long presses on any entry row.
     */
    public interface HistoryListener {
        void onSelectionClick(int position);
        void onItemLongClick(int position);
    }

    /**
     * Matches on identity, and removes only the first match found.
     */
    private void removeFromAll(BookmarkData itemToRemove) {
        // -1 means no entry in allItems has this reference, for example after setItems replaced
        // the lists, and then nothing is removed.
        int position = -1;
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i) == itemToRemove) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            allItems.remove(position);
        }
    }
}
