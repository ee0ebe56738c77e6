/*
 * Draws a number badge into a new ARGB bitmap of the given size. A rounded rectangle is filled
 * with the color, then its inside is cleared back to transparent so only a border margin pixels
 * wide remains, and the number is drawn centered in bold sans-serif. Any number above 99 is shown
 * as an infinity sign instead of its digits.
 */
package app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;

public abstract class BadgeBitmap {

    public static Bitmap createBadge(int number, int width, int height, int color, int margin) {
        String text;
        if (number > 99)
            text = "∞";
        else
            text = String.valueOf(number);

        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();

        paint.setColor(color);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextSize(AppUtils.dpToPx(14));
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAlpha(0xFF);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        int cornerRadius = AppUtils.dpToPx(2);

        canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                cornerRadius, cornerRadius, paint);

        // CLEAR erases the pixels under the inner rectangle instead of painting them, which turns
        // the filled shape into an outline. SRC_OVER is set again before the text so the digits
        // are painted, not erased.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(
                new RectF(margin, margin, canvas.getWidth() - margin, canvas.getHeight() - margin),
                cornerRadius - 1, cornerRadius - 1, paint
        );
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        int xPos = (canvas.getWidth() / 2);
        // Places the baseline so the glyphs sit centered, using the fact that ascent is negative.
        // With height 40, ascent -30 and descent 8, this gives 20 - (-22 / 2) = 31.
        int yPos = (int) ((canvas.getHeight()/ 2) - ((paint.descent() + paint.ascent()) / 2)) ;
        canvas.drawText(text, xPos, yPos, paint);
        return bm;
    }
}
