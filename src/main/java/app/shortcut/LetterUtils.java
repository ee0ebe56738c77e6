package app.shortcut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.utils.AppUtils;
import app.utils.UrlUtils;

/**
 * Letter icons for pages that have no favicon: the first letter of the site on a coloured circle.
 */
public abstract class LetterUtils {

    private static final int[] COLORS = {0xFFE92639, 0xFF43A047, 0xFF2196F3, 0xFF607D8B, 0xFF6B8E23, 0xFF8E24AA};

    /**
     * The upper-case first letter of the URL's domain (without "www."), or '?' when it has none.
     */
    public static char getLetter(String url) {
        String domain = UrlUtils.getDomain(url);
        for (int i = 0; i < domain.length(); i++) {
            // Leading dots, dashes and other signs are skipped; an empty domain gives '?'.
            if (Character.isLetterOrDigit(domain.charAt(i)))
                return Character.toUpperCase(domain.charAt(i));
        }
        return '?';
    }

    public static Bitmap createLetterIcon(Context context, char letter) {
        int size = AppUtils.dpToPx(48);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The char's code picks the colour: 'A' is 65, and 65 % 6 = 5, the last one.
        paint.setColor(COLORS[letter % COLORS.length]);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2f);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so this baseline centres the glyph's height vertically in the
        // circle.
        canvas.drawText(String.valueOf(letter), size / 2f, (size - paint.descent() - paint.ascent()) / 2f, paint);
        return bitmap;
    }

    public static Bitmap createIcon(Context context, String url) {
        return createLetterIcon(context, getLetter(url));
    }
}
