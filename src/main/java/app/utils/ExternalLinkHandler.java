/*
 * Turns a URL string into an intent with Intent.parseUri, limits it to BROWSABLE activities, and
 * lets the number of installed activities that match choose the path. With no match, openFallback
 * either loads the intent's fallback URL in the WebView or offers a store page for the intent's
 * package. With one match the intent starts at once or after showLaunchPrompt; with several, a
 * system chooser is shown. showLaunchPrompt starts the intent only when the user presses OK.
 */
package app.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.lanbetia.webexplorer.R;

import java.net.URISyntaxException;
import java.util.List;

public abstract class ExternalLinkHandler {

    /**
     * Prefix for a store link; the intent's package name is appended to it.
     */
    private static String marketPrefix = "market://details?id=";
    /**
     * Name of the string extra that carries a URL to load in the WebView when no app can take the
     * intent.
     */
    private static String fallbackUrlExtra = "browser_fallback_url";

    /**
     * Handles external schemes and launches the activity for an external URL.
     *
     * @param urlString the URL being handled.
     * @param showPrompt shows a prompt before launching the external
     *     app.
     * @return Returns true if the URL was handed to another app or a fallback was used.
     */
    public static boolean openUrl(Context context, WebView view, String urlString, boolean showPrompt) {
        Intent intent;
        try {
            // A malformed string ends here with false, so nothing is launched and the URL is left
            // unhandled.
            intent = Intent.parseUri(urlString, 0);
        } catch (URISyntaxException ex) {
            return false;
        }

        // Only let the page reach BROWSABLE activities: none by name, and no selector that names one.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);

        PackageManager pm = context.getPackageManager();
        // The count of matches picks the branch below, and it already takes the BROWSABLE category
        // added above into account.
        List<ResolveInfo> resolvingInfos = pm.queryIntentActivities(intent, 0);
        if (resolvingInfos.size() == 0) {
            return openFallback(context, view, intent);
        } else if (resolvingInfos.size() == 1) {
            // Start another Activity for the intent by Android.
            ResolveInfo resolveInfo = resolvingInfos.size() == 1
                    ? resolvingInfos.get(0)
                    : pm.resolveActivity(intent, 0);
            CharSequence appName = resolveInfo.loadLabel(pm);
            if (showPrompt) {
                showLaunchPrompt(context, intent, context.getString(R.string.external_app_prompt_title), R.string.external_app_prompt, appName);
            } else {
                context.startActivity(intent);
            }
            // True is returned as soon as the prompt is shown, before the user has answered it.
            return true;
        } else {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.external_multiple_apps_matched_exit)));
            return true;
        }
    }

    private static boolean openFallback(Context context, WebView view, Intent intent) {
        // The fallback URL wins over the store offer, so an intent that carries both only ever
        // loads the page.
        String fallbackUrl = intent.getStringExtra(fallbackUrlExtra);
        if (fallbackUrl != null) {
            view.loadUrl(fallbackUrl);
            return true;
        }

        if (intent.getPackage() != null) {
            // Resolve the package and show a prompt to install it.
            String marketString = marketPrefix + intent.getPackage();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketString));
            marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);

            PackageManager pm = context.getPackageManager();
            ResolveInfo resolveInfo = pm.resolveActivity(marketIntent, 0);
            // With no activity able to open the store link, nothing is shown and false is
            // returned.
            if (resolveInfo == null) return false;

            CharSequence appName = resolveInfo.loadLabel(pm);
            showLaunchPrompt(context, marketIntent, context.getString(R.string.external_app_prompt_no_app_title), R.string.external_app_prompt_no_app, appName);
            return true;
        }

        return false;
    }

    /**
     * The message resource is formatted with two arguments, this app's label first and the target
     * app's name second.
     */
    private static void showLaunchPrompt(final Context context, final Intent intent, String dialogTitle, int dialogMessageId, CharSequence appName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String appLabel = context.getString(R.string.app_name);
        builder.setTitle(dialogTitle);
        builder.setMessage(context.getResources().getString(dialogMessageId, appLabel, appName));
        builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The intent is started only from the OK button; Cancel just closes the dialog.
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }
}
