/*
 * Shows the address of a page passed in its intent and lets the user describe the problem. On send
 * it builds a plain-text ACTION_SEND report, offers it through a chooser and then closes.
 */
package com.lanbetia.webexplorer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.lanbetia.webexplorer.R;

import app.ui.binding.ActivityBrokenSiteBinding;

/**
 * Reports a page that does not work: shows its address, takes a description and hands the report
 * to an app the user picks (mail, messaging).
 */
public class BrokenSiteActivity extends BaseActivity {

    /**
     * Key written by newIntent and read back in onCreate.
     */
    public static final String URL_EXTRA = "URL_EXTRA";

    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, BrokenSiteActivity.class);
        intent.putExtra(URL_EXTRA, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.broken_site_title);
        ActivityBrokenSiteBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_broken_site);
        // This can be null when the activity is started without newIntent; the subject and text
        // then contain the word null.
        String url = getIntent().getStringExtra(URL_EXTRA);
        binding.url.setText(url);
        binding.send.setOnClickListener(v -> {
            Intent report = new Intent(Intent.ACTION_SEND);
            report.setType("text/plain");
            report.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.broken_site_subject, url));
            // The description is read when send is tapped, so the report holds whatever was typed
            // by then.
            report.putExtra(Intent.EXTRA_TEXT, url + "\n\n" + binding.description.getText());
            startActivity(Intent.createChooser(report, getString(R.string.broken_site_send)));
            // finish runs right after the chooser starts, so the activity closes even if the user
            // backs out of the chooser.
            finish();
        });
    }
}
