/*
 * Receives an incoming intent, forwards its data string as a url to the web2 main screen, and then
 * closes itself in every case.
 */
package com.lanbetia.webexplorer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private void handleIntent(Intent intent) {

        // With no intent or no data string there is nothing to open, so the activity just
        // finishes.
        if (intent == null) {
            finish();
            return;
        }

        String url = intent.getDataString();

        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        Intent web = new Intent(this, com.lanbetia.webexplorer.web2.MainActivity.class);

        web.putExtra("com.lanbetia.webexplorer.url", url);

        startActivity(web);

        finish();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());

    }

    /**
     * An existing instance given a new intent sends it through the same forwarding.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }


}
