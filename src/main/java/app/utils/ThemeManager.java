/*
 * Applies the activity theme that matches the saved colour code and records whether that theme is
 * in effect. In private mode the theme is not set; the state is marked pending so callers can
 * check it with isThemePending and apply it later. The state is a shared static flag with two
 * values.
 */
package app.utils;

import android.content.Context;

import com.lanbetia.webexplorer.R;
import com.lanbetia.webexplorer.web2.MainActivity;

public abstract class ThemeManager {

    public static int STATE_PENDING = 0;

    public static int STATE_APPLIED = 1;

    /**
     * Public and mutable, so any caller can change it; it starts as applied.
     */
    public static int currentState = STATE_APPLIED;

    public static boolean isThemePending() {
        return currentState == STATE_PENDING;
    }

    public static void applyTheme(Context context) {
        if (MainActivity.isPrivateMode) {
            currentState = STATE_PENDING;
        } else {
            String colorCode = WebStorage2.getColorCode(context);
            setThemeByColor(colorCode, context);
            currentState = STATE_APPLIED;
        }
    }

    /**
     * A colour with no match leaves the theme unchanged; "#333333" is matched case-sensitively,
     * unlike the others.
     */
    private static void setThemeByColor(String colorCode, Context context) {
        if (colorCode.equalsIgnoreCase("#6b8e23")) {
            context.setTheme(R.style.AppTheme_green);
        } else if (colorCode.equalsIgnoreCase("#e92639")) {
            context.setTheme(R.style.AppTheme_red);
        } else if (colorCode.equalsIgnoreCase("#43a047")) {
            context.setTheme(R.style.AppTheme_darkgreen);
        } else if (colorCode.equalsIgnoreCase("#2196f3")) {
            context.setTheme(R.style.AppTheme_blue);
        } else if (colorCode.equalsIgnoreCase("#607d8b")) {
            context.setTheme(R.style.AppTheme_ash);
        } else if (colorCode.equalsIgnoreCase("#424242")) {
            context.setTheme(R.style.AppTheme_Theme6);
        } else if (colorCode.equals("#333333")) {
            context.setTheme(R.style.AppTheme_Dark);
        }
    }
}
