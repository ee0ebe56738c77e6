package shortcut;

import android.content.Context;
import android.graphics.Bitmap;

import app.shortcut.LetterUtils;
import app.utils.AppUtils;

/**
 * Launcher icons for pages: the favicon scaled to icon size, or else the page's letter icon.
 */
public abstract class IconUtils {

    public enum IconType {ICON_HOME_SHORTCUT}

    /**
     * Without a favicon the url's letter icon is used. Otherwise the favicon is scaled with
     * filtering to a square of dpToPx(48) pixels, whatever its aspect ratio.
     */
    public static Bitmap createIcon(Context context, String url, Bitmap favicon, IconType type) {
        if (favicon == null)
            return LetterUtils.createIcon(context, url);
        int size = AppUtils.dpToPx(48);
        return Bitmap.createScaledBitmap(favicon, size, size, true);
    }
}
