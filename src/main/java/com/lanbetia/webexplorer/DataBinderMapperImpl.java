/*
 * Resolves Android data-binding requests for this module's 20 layouts: a layout resource id is
 * mapped to a small local code, the root view's tag is checked against the tag that layout
 * expects, and the matching binding class is constructed. Two static tables drive this: a
 * resource-id-to-code SparseIntArray, and a tag-to-resource-id HashMap that getLayoutId uses for
 * the reverse lookup. A two-entry table turns binding variable ids back into names. Ids this class
 * doesn't know yield null or 0, and collectDependencies supplies the library's base adapters
 * mapper as a dependency.
 */
package com.lanbetia.webexplorer;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import app.ui.binding.ActivityBookmarkBindingImpl;
import app.ui.binding.ActivityBookmarksBinding;
import app.ui.binding.ActivityBrokenSiteBinding;
import app.ui.binding.BookmarkEntryBindingImpl;
import app.ui.binding.DownloadItemBindingImpl;
import app.ui.binding.ColorBindingImpl;
import app.ui.binding.DownloadsBindingImpl;
import app.ui.binding.FeedbackBindingImpl;
import app.ui.binding.FragmentExitBinding;
import app.ui.binding.FragmentExplorerBinding;
import app.ui.binding.FragmentNormalTabsBinding;
import app.ui.binding.ActivitySavedPagesBindingImpl;
import app.ui.binding.ActivityHistoryBindingImpl;
import app.ui.binding.MainLayoutBindingImpl;
import app.ui.binding.OfflinePageItemBindingImpl;
import app.ui.binding.SiteIconBindingImpl;
import app.ui.binding.PrivateTabItemBindingImpl;
import app.ui.binding.TabItemBindingImpl;
import app.ui.binding.FragmentPrivateTabBindingImpl;
import app.ui.binding.WebZoomBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps framework layout resource ids to bindings for this module's layouts.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local codes start at 1, not 0, because SparseIntArray.get returns 0 for a missing key, and
     * getDataBinder treats 0 as "not one of ours". Each code must stay unique and match exactly
     * one case in the switch of getDataBinder.
     */
    private static final int LAYOUT_ACTIVITYBOOKMARK = 1;
    private static final int LAYOUT_ACTIVITYBOOKMARKS = 2;
    private static final int LAYOUT_ACTIVITYBROKENSITE = 3;
    private static final int LAYOUT_ACTIVITYDOWNLOAD = 4;
    private static final int LAYOUT_ACTIVITYFEEDBACK = 5;
    private static final int LAYOUT_ACTIVITYHISTORY = 6;
    private static final int LAYOUT_ACTIVITYHORIZONTALTABITEM = 7;
    private static final int LAYOUT_ACTIVITYHORIZONTALTABITEMPRIVATE = 8;
    private static final int LAYOUT_ACTIVITYMAIN = 9;
    private static final int LAYOUT_ACTIVITYSAVEDPAGES = 10;
    private static final int LAYOUT_COLORDIALOGITEMS = 11;
    private static final int LAYOUT_DOWNLOAD = 12;
    private static final int LAYOUT_FRAGMENTEXIT = 13;
    private static final int LAYOUT_FRAGMENTEXPLORER = 14;
    private static final int LAYOUT_FRAGMENTNORMALTABS = 15;
    private static final int LAYOUT_FRAGMENTPRIVATETAB = 16;
    private static final int LAYOUT_FRAGMENTTEXTSIZE = 17;
    private static final int LAYOUT_GRIDVIEWLAYOUT = 18;
    private static final int LAYOUT_OFFLINEPAGEITEM = 19;
    private static final int LAYOUT_VIEWBOOKMARKENTRY = 20;
    /**
     * Sized for the 20 entries put in the static block below. Keys are generated R.layout ids and
     * values are the local codes above; for example, R.layout.download maps to 12.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(20);

    static {
        // Each layout listed here must also have a case in getDataBinder and a tag entry in
        // InnerLayoutIdLookup. A layout missing from this table makes getDataBinder return null
        // for it, even if it has a case.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_bookmark, LAYOUT_ACTIVITYBOOKMARK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_bookmarks, LAYOUT_ACTIVITYBOOKMARKS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_broken_site, LAYOUT_ACTIVITYBROKENSITE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_download, LAYOUT_ACTIVITYDOWNLOAD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_give_feedback, LAYOUT_ACTIVITYFEEDBACK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_history, LAYOUT_ACTIVITYHISTORY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_horizontal_tab_item, LAYOUT_ACTIVITYHORIZONTALTABITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_horizontal_tab_item_private, LAYOUT_ACTIVITYHORIZONTALTABITEMPRIVATE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_saved_pages, LAYOUT_ACTIVITYSAVEDPAGES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.color_dialog_items, LAYOUT_COLORDIALOGITEMS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.download, LAYOUT_DOWNLOAD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_exit, LAYOUT_FRAGMENTEXIT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_explorer, LAYOUT_FRAGMENTEXPLORER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_normal_tabs, LAYOUT_FRAGMENTNORMALTABS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_private_tab, LAYOUT_FRAGMENTPRIVATETAB);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_text_size, LAYOUT_FRAGMENTTEXTSIZE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.grid_view_layout, LAYOUT_GRIDVIEWLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.offline_page_item, LAYOUT_OFFLINEPAGEITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_bookmark_entry, LAYOUT_VIEWBOOKMARKENTRY);
    }

    /**
     * Builds a new one-element list on every call, holding the data-binding library's base
     * adapters mapper, which the framework consults alongside this one.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Builds the binding for a single inflated root view. Trace: layoutId R.layout.download gives
     * local code 12, and the view's tag must then be exactly "layout/download_0", which yields a
     * DownloadItemBindingImpl. Any other tag, such as "layout/download_1", throws
     * IllegalArgumentException. A layoutId missing from the table gives 0, and the method returns
     * null without reading the tag.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag is read only for known layouts. A known layout whose root has no tag fails
            // with RuntimeException before any case runs. A tag that isn't the expected String
            // fails the equals check and reaches the IllegalArgumentException of its case.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // The binding class in each case doesn't follow the layout file name:
            // activity_download builds DownloadsBindingImpl, download builds
            // DownloadItemBindingImpl and fragment_text_size builds WebZoomBindingImpl. When
            // editing a case, match it by the tag string and local code rather than by names.
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYBOOKMARK: {
                    if ("layout/activity_bookmark_0".equals(tag)) {
                        return new ActivityBookmarkBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_bookmark is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYBOOKMARKS: {
                    if ("layout/activity_bookmarks_0".equals(tag)) {
                        return new ActivityBookmarksBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_bookmarks is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYBROKENSITE: {
                    if ("layout/activity_broken_site_0".equals(tag)) {
                        return new ActivityBrokenSiteBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_broken_site is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYDOWNLOAD: {
                    if ("layout/activity_download_0".equals(tag)) {
                        return new DownloadsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_download is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYFEEDBACK: {
                    if ("layout/activity_give_feedback_0".equals(tag)) {
                        return new FeedbackBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_give_feedback is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYHISTORY: {
                    if ("layout/activity_history_0".equals(tag)) {
                        return new ActivityHistoryBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_history is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYHORIZONTALTABITEM: {
                    if ("layout/activity_horizontal_tab_item_0".equals(tag)) {
                        return new TabItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_horizontal_tab_item is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYHORIZONTALTABITEMPRIVATE: {
                    if ("layout/activity_horizontal_tab_item_private_0".equals(tag)) {
                        return new PrivateTabItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_horizontal_tab_item_private is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYMAIN: {
                    if ("layout/activity_main_0".equals(tag)) {
                        return new MainLayoutBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYSAVEDPAGES: {
                    if ("layout/activity_saved_pages_0".equals(tag)) {
                        return new ActivitySavedPagesBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_saved_pages is invalid. Received: " + tag);
                }
                case LAYOUT_COLORDIALOGITEMS: {
                    if ("layout/color_dialog_items_0".equals(tag)) {
                        return new ColorBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for color_dialog_items is invalid. Received: " + tag);
                }
                case LAYOUT_DOWNLOAD: {
                    if ("layout/download_0".equals(tag)) {
                        return new DownloadItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for download is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTEXIT: {
                    if ("layout/fragment_exit_0".equals(tag)) {
                        return new FragmentExitBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_exit is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTEXPLORER: {
                    if ("layout/fragment_explorer_0".equals(tag)) {
                        return new FragmentExplorerBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_explorer is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTNORMALTABS: {
                    if ("layout/fragment_normal_tabs_0".equals(tag)) {
                        return new FragmentNormalTabsBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_normal_tabs is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTPRIVATETAB: {
                    if ("layout/fragment_private_tab_0".equals(tag)) {
                        return new FragmentPrivateTabBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_private_tab is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTTEXTSIZE: {
                    if ("layout/fragment_text_size_0".equals(tag)) {
                        return new WebZoomBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_text_size is invalid. Received: " + tag);
                }
                case LAYOUT_GRIDVIEWLAYOUT: {
                    if ("layout/grid_view_layout_0".equals(tag)) {
                        return new SiteIconBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for grid_view_layout is invalid. Received: " + tag);
                }
                case LAYOUT_OFFLINEPAGEITEM: {
                    if ("layout/offline_page_item_0".equals(tag)) {
                        return new OfflinePageItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for offline_page_item is invalid. Received: " + tag);
                }
                case LAYOUT_VIEWBOOKMARKENTRY: {
                    if ("layout/view_bookmark_entry_0".equals(tag)) {
                        return new BookmarkEntryBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_bookmark_entry is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids that aren't in the table, since every case either returns or
        // throws.
        return null;
    }

    /**
     * Multi-root variant. A null or empty array returns null, and for a known layout the first
     * view must carry a tag or a RuntimeException is thrown. No path here constructs a binding, so
     * every call that doesn't throw returns null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Looks the variable id up in InnerBrLookup; SparseArray.get returns null for any id other
     * than BR._all and BR.item.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * Reverses the tag check in getDataBinder: a root view tag such as "layout/activity_main_0"
     * becomes R.layout.activity_main. A null tag or an unknown string returns 0, the same "not
     * found" value that the local code table uses.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        // The value is unboxed only when it is non-null, so a missing key returns 0 instead of
        // throwing a NullPointerException.
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Nested holder class: its table is built when convertBrIdToString first touches it, not when
     * the outer class loads.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(2);

        static {
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.item, "item");
        }
    }

    /**
     * Tag-to-layout table for getLayoutId. Its 20 keys must match the tag strings tested in
     * getDataBinder character for character, or a tag accepted there maps to 0 here.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(20);

        static {
            sKeys.put("layout/activity_bookmark_0", R.layout.activity_bookmark);
            sKeys.put("layout/activity_bookmarks_0", R.layout.activity_bookmarks);
            sKeys.put("layout/activity_broken_site_0", R.layout.activity_broken_site);
            sKeys.put("layout/activity_download_0", R.layout.activity_download);
            sKeys.put("layout/activity_give_feedback_0", R.layout.activity_give_feedback);
            sKeys.put("layout/activity_history_0", R.layout.activity_history);
            sKeys.put("layout/activity_horizontal_tab_item_0", R.layout.activity_horizontal_tab_item);
            sKeys.put("layout/activity_horizontal_tab_item_private_0", R.layout.activity_horizontal_tab_item_private);
            sKeys.put("layout/activity_main_0", R.layout.activity_main);
            sKeys.put("layout/activity_saved_pages_0", R.layout.activity_saved_pages);
            sKeys.put("layout/color_dialog_items_0", R.layout.color_dialog_items);
            sKeys.put("layout/download_0", R.layout.download);
            sKeys.put("layout/fragment_exit_0", R.layout.fragment_exit);
            sKeys.put("layout/fragment_explorer_0", R.layout.fragment_explorer);
            sKeys.put("layout/fragment_normal_tabs_0", R.layout.fragment_normal_tabs);
            sKeys.put("layout/fragment_private_tab_0", R.layout.fragment_private_tab);
            sKeys.put("layout/fragment_text_size_0", R.layout.fragment_text_size);
            sKeys.put("layout/grid_view_layout_0", R.layout.grid_view_layout);
            sKeys.put("layout/offline_page_item_0", R.layout.offline_page_item);
            sKeys.put("layout/view_bookmark_entry_0", R.layout.view_bookmark_entry);
        }
    }
}
