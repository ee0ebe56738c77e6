package app.shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

/**
 * Pins a launcher shortcut that opens a page in this browser: through the launcher's pin request
 * from Android 8, through its install-shortcut broadcast before.
 */
public abstract class ShortcutCreator {

    public static void createShortcut(Context context, Bitmap icon, String url, String title, boolean blockingEnabled) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Bound to this package, so the shortcut opens here and not in another browser.
        intent.setPackage(context.getPackageName());
        intent.putExtra("blocking_enabled", blockingEnabled);
        // The URL is the shortcut id, so pinning the same URL again reuses that id. An empty title
        // labels the shortcut with the URL.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, url)
                .setShortLabel(TextUtils.isEmpty(title) ? url : title)
                .setIcon(IconCompat.createWithBitmap(icon))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
