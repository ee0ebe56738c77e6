package com.lanbetia.webexplorer.activity;

import android.os.Bundle;

import app.jalremex.SettingsFragment;

/**
 * The settings screen, which the main screen starts for request 50. SettingsFragment sets the
 * result itself (extras url and isIncognito) when a preference hands a page back.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity, as after a new theme colour, gets its fragment back by itself.
        if (savedInstanceState == null) {
            // Placed on android.R.id.content, so the fragment fills the activity's content root
            // without a layout of its own.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
