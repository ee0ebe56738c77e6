/*
 * Applies the stored theme in onCreate and remembers the color code in use. onStart compares that
 * code with the stored one and recreates the activity when they differ, so a color change takes
 * effect on screens already open.
 */
package com.lanbetia.webexplorer.activity;

import android.os.Bundle;
import android.text.TextUtils;

import app.utils.ThemeManager;
import app.utils.WebStorage2;

public class BaseActivity extends androidx.appcompat.app.AppCompatActivity {

    private String colorCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorCode = WebStorage2.getColorCode(this);
        ThemeManager.applyTheme(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        String storedColorCode = WebStorage2.getColorCode(this);
        if (!TextUtils.equals(colorCode, storedColorCode)) {
            recreate();
        }
    }
}
