package app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

/**
 * Tells whether this app opens web links by default, by resolving a link to the test URL.
 */
public class DefaultBrowserChecker {

    private final Intent viewIntent;

    public DefaultBrowserChecker(Context context, String testUrl) {
        // Built once and reused by both methods.
        viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(testUrl));
    }

    private ResolveInfo resolveDefault(Context context) {
        // MATCH_DEFAULT_ONLY limits the match to default-category activities; with no default
        // chosen the result can be the system chooser, whose package is not this app's.
        return context.getPackageManager().resolveActivity(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    public boolean isDefaultBrowser(Context context) {
        ResolveInfo info = resolveDefault(context);
        // No match or no activityInfo counts as not being the default.
        return info != null && info.activityInfo != null
                && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /**
     * Opens the settings page of the app that now opens links, where its defaults can be cleared.
     * @return false when no such page could be opened
     */
    public boolean tryOpenSettings(Activity activity) {
        ResolveInfo info = resolveDefault(activity);
        // Without a resolved activity there is no package whose settings could be opened.
        if (info == null || info.activityInfo == null)
            return false;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", info.activityInfo.packageName, null));
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
