/*
 * Drives the browser's settings screen: onCreatePreferences loads the preference tree from XML,
 * and onViewCreated then looks up entries by key, fills in titles and summaries and attaches click
 * handlers. The cookie, history, cache and web storage actions first ask for confirmation in a
 * dialog. Privacy policy and help instead return a URL to the hosting activity as a result and
 * finish it. The default-browser switch follows system state through a checker created in
 * onCreate, and the colour picker dialog is kept in a field so dismissColorDialog can close it.
 */
package app.jalremex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ListAdapter;

import adapter.ColorAdapter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.history.ClearHistoryThread;
import app.tabs.BrowsingDataUtils;
import app.utils.AppUtils;
import app.utils.DefaultBrowserChecker;
import app.utils.UrlUtils;
import app.utils.WebStorage2;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.web2.MainActivity;

import java.util.ArrayList;
import java.util.List;

import core.AppSessionManager;
import core.BookmarkFetcher;

public class SettingsFragment extends PreferenceFragmentCompat{
    /**
     * Assigned in onViewCreated; it stays null before that, which onResume checks.
     */
    private SwitchPreferenceCompat defaultBrowserPref;
    private DefaultBrowserChecker browserDefaultChecker;
    /**
     * Set each time the colour picker is shown; only the latest dialog is kept.
     */
    private AlertDialog colorDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so it exists before onViewCreated and onResume query it.
        browserDefaultChecker = new DefaultBrowserChecker(requireActivity(), "http://www.mozilla.org");
    }
		
		/**
		 * Closes the most recent colour picker, if one was ever shown; it is public so code
		 * outside this class can close it.
		 */
		public void dismissColorDialog(){
			if(colorDialog != null){
				colorDialog.dismiss();
			}
		}
		
    @Override
    public void onResume() {
      super.onResume();
			// Re-reads the status on each resume, because the user may have changed the default
			// browser in the system settings opened from this screen.
			if (defaultBrowserPref != null) {
					defaultBrowserPref.setChecked(
							browserDefaultChecker.isDefaultBrowser(requireActivity()));
			}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ////////////////////////////////////////////////////
        // Preferences that have their content filled out //
        ////////////////////////////////////////////////////

        Preference pref = findPreference("autocompleteToggle");
        // Each key looked up in this method must exist in the preferences XML; a missing one makes
        // findPreference return null and the next call throw.
        pref.setSummary(getString(
										  R.string.preference_show_search_suggestions_summary,
										  getString(
											R.string.app_name)));

        pref = findPreference("about");
        pref.setTitle(
							requireActivity().getString(
								R.string.preference_about,
								getAppLabel()));
        pref.setOnPreferenceClickListener(
							preference ->
							onAboutClicked(
								preference));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            pref = findPreference("pref_safe_browsing");
            pref.setVisible(false); // hide safe browsing below API 26
        }

        defaultBrowserPref = findPreference("default_browser");
        // The title embeds the app label, which is empty if the package lookup failed.
        defaultBrowserPref.setTitle(
							requireActivity().getResources().getString(
								R.string.preference_default_browser2,
								getAppLabel()));
        // The checked state follows the current default-browser status; the switch is enabled
        // only while this app is not the default, so it cannot be toggled once it is.
        defaultBrowserPref.setChecked(
							browserDefaultChecker.isDefaultBrowser(requireActivity()));
        defaultBrowserPref.setEnabled(
							!browserDefaultChecker.isDefaultBrowser(requireActivity()));
        defaultBrowserPref.setOnPreferenceClickListener(
							preference ->
							onDefaultBrowserClicked(
								preference));

        pref = findPreference("pri");
        pref.setOnPreferenceClickListener(
							preference ->
							onPrivacyPolicyClicked(
								preference));

        pref = findPreference("clear_cookies");
        pref.setOnPreferenceClickListener(
							preference ->
							onClearCookiesClicked(
								preference));

        pref = findPreference("clear_history");
        pref.setOnPreferenceClickListener(
							preference ->
							onClearHistoryClicked(
								preference));

        pref = findPreference("clear_cache");
        pref.setOnPreferenceClickListener(
							preference ->
							onClearCacheClicked(
								preference));

        pref = findPreference("clear_webstorage");
        pref.setOnPreferenceClickListener(
							preference ->
							onClearWebStorageClicked(
								preference));

        pref = findPreference("theme");
        pref.setOnPreferenceClickListener(
							preference ->
							onThemeClicked(
								preference));

        pref = findPreference("pref_text_size");
        pref.setOnPreferenceClickListener(
							preference ->
							onTextSizeClicked(
								preference));

        pref = findPreference("help");
        pref.setOnPreferenceClickListener(
							preference ->
							onHelpClicked(
								preference));

        ListPreference homepagePicker = findPreference("homepage");
        // The change listener always returns true, so the list keeps the picked value even when it
        // is custom and the URL dialog follows.
        homepagePicker.setOnPreferenceChangeListener(
							(preference, newValue) -> onHomepageChanged(
								preference, newValue));

        pref = findPreference("pref_clear_browsing_data");
        pref.setOnPreferenceClickListener(
							preference ->
							onClearBrowsingDataClicked(
								preference));
    }

    private boolean onClearBrowsingDataClicked(Preference preference) {
				// Delegates to BrowsingDataUtils at once, with no confirmation dialog, unlike the
				// single-item clear actions.
				BrowsingDataUtils.clearAll(requireActivity());
				return true;
    }

    private String getAppLabel() {
        PackageManager pm = requireActivity().getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(requireActivity().getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            // ignore
        }
        // Falls back to an empty string when the package lookup fails, so titles built from the
        // label still format.
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "");
    }


    private void showClearCacheDialog(){
			new MaterialAlertDialogBuilder(requireActivity())
			.setTitle(
				getString(
					R.string.pref_privacy_clear_cache))
			.setMessage(
				getString(
					R.string.pref_privacy_clear_cache_summary))
			.setPositiveButton(
				getString(
					R.string.action_ok),
				(p1, p2) ->
				clearWebViewCache(p1,  p2))
			.setNegativeButton(
				getString(
					R.string.cancel),
				(p1, p2) ->
				onCancelClearCache(p1, p2))
			.show();
    }

    /**
     * The WebView cache is shared by all WebViews of the app, so a throwaway WebView is enough to
     * clear it; true also removes disk files, and the view is destroyed right after.
     */
    private void clearWebViewCache(DialogInterface dialog, int which) {
				dialog.dismiss();

				WebView webView = new WebView(
					requireActivity());
				webView.clearCache(true);
				webView.destroy();
    }

    private static void onCancelClearCache(DialogInterface dialog, int which) {
				dialog.dismiss();
    }

    private void showClearCookiesDialog(){
			new MaterialAlertDialogBuilder(requireActivity())
			.setTitle(
				getString(
					R.string.pref_privacy_clear_cookies))
			.setMessage(
				getString(
					R.string.pref_privacy_clear_cookies_dlg))
			.setPositiveButton(
				getString(
					R.string.action_ok),
				new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Removes every cookie asynchronously; the null callback means no
								// completion is reported.
								CookieManager.getInstance().removeAllCookies(null);
							}
						})
			.setNegativeButton(
				getString(
					R.string.cancel),
				(p1, p2) ->
				onCancelClearCookies(p1,  p2))
			.show();
    }

    private static void onCancelClearCookies(DialogInterface dialog, int which) {
				dialog.dismiss();
    }
    
    
    private void showClearHistoryDialog(){
			new MaterialAlertDialogBuilder(requireActivity())
			.setTitle(
				getString(
					R.string.pref_privacy_clear_history))
			.setMessage(
				getString(
					R.string.pref_privacy_clear_history_dlg))
			.setPositiveButton(
				getString(
					R.string.action_ok),
				new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Both branches clear history on a separate thread; the session
								// manager picks which one.
								if(AppSessionManager.getInstance().shouldClearInBackground(requireActivity())){
									ClearHistoryThread clearHistoryThread = new ClearHistoryThread(requireActivity());
									clearHistoryThread.start();
									
								} else {
									
									BookmarkFetcher bookmarkFetcher = new BookmarkFetcher(requireActivity());
									bookmarkFetcher.clearHistory(requireActivity());
								}
								// The toast and finish run right after the clear is started,
								// without waiting for the clearing thread to end.
								Toast.makeText(
									requireActivity(), requireActivity().getString(
										R.string.feedback_erase), Toast.LENGTH_SHORT).show();
								requireActivity().finish();
							}
						})
			.setNegativeButton(
				getString(
					R.string.cancel),
				(p1, p2) ->
				onCancelClearHistory(p1,  p2))
			.show();
        
    }

    private static void onCancelClearHistory(DialogInterface dialog, int which) {
				dialog.dismiss();
    }
    
    
    private void showClearWebStorageDialog(){
			new MaterialAlertDialogBuilder(requireActivity())
			.setTitle(
				getString(
					R.string.webstorage_clear_data_title))
			.setMessage(
				getString(
					R.string.webstorage_clear_data_dlg))
			.setPositiveButton(
				getString(
					R.string.action_ok),
				new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								// Deletes all web storage data kept by WebView for every origin.
								WebStorage.getInstance().deleteAllData();
							}
						})
			.setNegativeButton(
				getString(
					R.string.cancel),
				(p1, p2) ->
				onCancelClearWebStorage(p1,  p2))
			.show();  
    }

    private static void onCancelClearWebStorage(DialogInterface dialog, int which) {
				dialog.dismiss();
    }

    ///////////////////////////////////
    // Event listeners for each pref //
    ///////////////////////////////////

    // preference for basic info about the browser
    private boolean onAboutClicked(Preference pref) {
        // Uses the platform AlertDialog, not the Material builder, and shows the app info followed
        // by the version name after a blank line.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(requireActivity().getString(R.string.preference_about, getAppLabel()));
        builder.setMessage(getString(R.string.about_info) + "\n\n" + getString(R.string.version) + AppUtils.getAppVersionName(requireActivity()));
        builder.create().show();
        return true;
    }

    private boolean onDefaultBrowserClicked(Preference pref) {
        FragmentActivity activity = requireActivity();

        // From API 24 the system default-apps screen is opened directly; older versions ask the
        // checker first and fall back to a web page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
            startActivity(intent);
        } else if (!browserDefaultChecker.tryOpenSettings(activity)) {
            // fall back to opening a web page when the checker did not handle it
            final String url = "https://www.mozilla.org/openGeneralSettings";
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK with CLEAR_TOP starts the page in its own task and clears activities above
            // an existing instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
						
      }
        return true;
    }

    private void saveCustomUrl(EditText edtText, DialogInterface dialog, int which){
			String inputedUrl = edtText.getText().toString().trim();
			// Input without a scheme is turned into a full URL, or into a search with the chosen
			// engine's search URL plus a query placeholder as the template.
			String url = UrlUtils.toFullUrl(inputedUrl, true, MainActivity.Companion.getSearchTemplate() + "%s");
			// Stored under key url in the custom_url preferences file; commit writes
			// synchronously, so the value is on disk before the dialog closes.
			SharedPreferences.Editor editor = requireActivity().getSharedPreferences("custom_url", Context.MODE_PRIVATE).edit();
			editor.putString("url", url);
			editor.commit();
			dialog.dismiss();
    }
    
    private boolean onHomepageChanged(Preference pref, Object newVal) {
        // Only the value custom, in any letter case, asks for a URL; the dialog cannot be
        // cancelled and offers only OK, so it ends by saving whatever was typed.
        if (newVal.toString().equalsIgnoreCase("custom")) {       	  	  
            View view = LayoutInflater.from(requireActivity()).inflate(R.layout.customurl, null);
            EditText edtText = view.findViewById(R.id.text);
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(getString(R.string.pref_set_homepage_to))
                   .setView(view)
                   .setCancelable(false)
                   .setPositiveButton(getString(R.string.action_ok), (p1, p2) -> saveCustomUrl(edtText,  p1,  p2))
                   .show();                        
        }
        return true;
    }

    private boolean onPrivacyPolicyClicked(Preference pref) {    	  	  
			Intent intent = new Intent();
		  // The URL and the current private-mode flag go back to the calling activity as its
		  // result, and finishing settings delivers it.
		  intent.putExtra("url", "https://app-privacy.example/privacy.html");
		  intent.putExtra("isIncognito", MainActivity.isPrivateMode);
      requireActivity().setResult(Activity.RESULT_OK, intent);
      requireActivity().finish();
      return true;
    }

    private boolean onClearCookiesClicked(Preference pref)
        {	 
        	showClearCookiesDialog();
        
        	return true;
        }

    private boolean onClearHistoryClicked(Preference pref) {        	
        	showClearHistoryDialog();
					return true;
        }            

    private boolean onClearCacheClicked(Preference pref) { 
            
            showClearCacheDialog();

            return true;
        }

    private boolean onClearWebStorageClicked(Preference pref) {

            showClearWebStorageDialog();

            return true;
        }

    // show the theme color picker
    private boolean onThemeClicked(Preference pref) {
        showColorDialog();
        return true;
    }
    
    private void showTextSizeDialog() {
				FragmentManager fm = requireActivity().getSupportFragmentManager();

				// The tag lookup stops a second text-size sheet from opening on repeated taps.
				if (fm.findFragmentByTag(TextSizeDialog.TEXT_SIZE_TAG) != null) {
					return; //if it is already being shown
				}

				DialogFragment dialog = new TextSizeDialog();

				try {
					dialog.show(fm,TextSizeDialog.TEXT_SIZE_TAG);
				} catch (IllegalStateException e) {
					// the dialog is not shown when the fragments can't be changed
				}
			}

    private boolean onTextSizeClicked(Preference pref) {  	
    	showTextSizeDialog();
      return true;
    }

    private void showColorDialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
			// create custom layout
			LayoutInflater inflater = LayoutInflater.from(requireActivity());
			// The colour layout's root is itself a RecyclerView, so the inflated view is cast and
			// used directly as the dialog content.
			RecyclerView colorList = (RecyclerView) inflater.inflate(
				R.layout.color_dialog, null);
			ListAdapter<String, ?> adapter = new ColorAdapter(
				this);

			// set colorList adapter and layout manager
			colorList.setAdapter(adapter);
			colorList.setItemAnimator(new DefaultItemAnimator());
			// Four columns, so the six colours below fill one full row and a second row of two.
			colorList.setLayoutManager(new GridLayoutManager(requireContext(), 4));

			// create list of colors and pass them to adapter
			List<String> colors = new ArrayList<>();
			// Hex colour strings in #rrggbb form; their order is the grid order.
			colors.add("#e92639");
			colors.add("#43a047");
			colors.add("#2196f3");
			colors.add("#607d8b");
			colors.add("#424242");
			colors.add("#6b8e23");

			// submitList hands the list to the adapter, which diffs it on a background thread
			// before display.
			adapter.submitList(colors);

			// set custom dialog view
			builder.setView(colorList);
			// show both builds and displays the dialog; keeping it lets dismissColorDialog close
			// it later.
			colorDialog = builder.show();
		}
    

    // let the browser open a help e-mail draft
    private boolean onHelpClicked(Preference pref) {
        try {
            Intent intent = new Intent();
            // The help address and a subject taken from the menu_help string are returned as a
            // mailto URL, in the same result format as the privacy policy.
            intent.putExtra("url", "mailto:help@app-support.example?Subject=" + getString(R.string.menu_help) );
            intent.putExtra("isIncognito", MainActivity.isPrivateMode);
				  	requireActivity().setResult(Activity.RESULT_OK, intent);
            requireActivity().finish();
						return true;
        } catch(Exception e) {
            Toast.makeText(requireActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            return true;
        }
    }
    
    public void setColorCode(String colorCode){
			// Persists the chosen colour through WebStorage2 using the hosting activity.
			WebStorage2.setColorCode(colorCode, requireActivity());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Called by the preference framework before onViewCreated, so the keys looked up there
        // already exist.
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
