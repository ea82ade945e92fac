/*
 * Relays a URL extra to whichever app handles viewing it and closes immediately, so no screen of
 * its own stays; when no app can handle it, only a toast appears.
 */
package com.solberia.websiteshortcut.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.solberia.websiteshortcut.R;

/**
 * Opens the website URL supplied in the intent extra in a viewing activity and finishes itself.
 */
public class OpenWebsiteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String websiteUrl = getIntent().getStringExtra("websiteUrl");
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(websiteUrl));

        // resolveActivity returns null when no installed app can open the URI, and startActivity
        // would then throw, so a toast naming the URL is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.toast_url_unresolved) + websiteUrl, Toast.LENGTH_SHORT).show();
        }

        finish();
    }
}
