package app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Draws a count badge: a filled rounded rectangle with its interior cleared to transparent,
 * leaving an outline of width margin, and the number centred inside.
 */
public abstract class BadgeBitmap {

    public static Bitmap createBadge(int number, int width, int height, int note_color, int margin) {
        String text;
        // Counts above 99 show "∞" so the text never needs more than two digits, for example 100
        // shows "∞" and 99 shows "99".
        if (number > 99)
            text = "∞";
        else
            text = String.valueOf(number);

        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas badge_canvas = new Canvas(bm);
        Paint badge_text = new Paint();

        badge_text.setColor(note_color);
        badge_text.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        badge_text.setTextSize(AppUtils.dpToPx(14));
        badge_text.setAntiAlias(true);
        badge_text.setTextAlign(Paint.Align.CENTER);
        badge_text.setAlpha(0xFF);
        badge_text.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        int cornerRadius = AppUtils.dpToPx(2);

        badge_canvas.drawRoundRect(new RectF(0, 0, badge_canvas.getWidth(), badge_canvas.getHeight()),
                cornerRadius, cornerRadius, badge_text);

        // CLEAR punches the inner rectangle out of the filled one, leaving only the border; the
        // radius is one pixel smaller so the inner corners follow the outer ones.
        badge_text.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        badge_canvas.drawRoundRect(
                new RectF(margin, margin, badge_canvas.getWidth() - margin, badge_canvas.getHeight() - margin),
                cornerRadius - 1, cornerRadius - 1, badge_text
        );
        // SRC_OVER is restored because the text would otherwise also be drawn in CLEAR mode and
        // erase pixels instead of painting them.
        badge_text.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        int xPos = (badge_canvas.getWidth() / 2);
        // ascent is negative, so subtracting the average of descent and ascent moves the baseline
        // down to centre the glyphs vertically; for example height 40, ascent -13 and descent 3
        // give 20 + 5 = 25.
        int yPos = (int) ((badge_canvas.getHeight()/ 2) - ((badge_text.descent() + badge_text.ascent()) / 2)) ;
        badge_canvas.drawText(String.valueOf(text), xPos, yPos, badge_text);
        return bm;
    }
}
