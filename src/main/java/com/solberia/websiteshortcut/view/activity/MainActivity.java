/*
 * Main form for creating a website shortcut, with name, website URL and icon inputs and text
 * watchers tied to two status images. Preferences decide the initial focus and the input hints and
 * are reread on every resume, so changes made in SettingsActivity take effect. Text handed over in
 * an intent prefills the URL, a content picker fills the icon field, and the create button hands
 * this activity to ShortcutCreation. It also keeps the WebView user agent in a static field that
 * URLFileResolver reads for its requests.
 */
package com.solberia.websiteshortcut.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solberia.websiteshortcut.R;
import com.solberia.websiteshortcut.ShortcutCreation;
import com.solberia.websiteshortcut.view.watcher.NameTextWatcher;
import com.solberia.websiteshortcut.view.watcher.UrlTextWatcher;

public class MainActivity extends Activity {

    /**
     * Request code given to startActivityForResult so onActivityResult can recognise the picker's
     * answer among other results.
     */
    private static final int CHOOSE_FILE_RESULT_CODE = 38592;

    /**
     * Static so code without an activity can read it; null until the first onCreate, and until
     * then getUserAgent falls back to DEFAULT_USER_AGENT.
     */
    private static String browserUserAgent = null;
    private static final String DEFAULT_USER_AGENT =
            "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B) AppleWebKit/537." +
                    "36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36";

    private SharedPreferences preferences;
    private EditText nameInput;
    private EditText websiteUrlInput;
    private EditText iconInput;
    private ImageButton preferencesButton;
    private ImageButton chooseIconLocallyButton;
    private Button createShortcutButton;
    private ImageView nameStatus;
    private ImageView websiteUrlStatus;
    private NameTextWatcher nameTextWatcher;
    private UrlTextWatcher urlTextWatcher;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);

        // fetch default user agent by reference of a dummy web view
        browserUserAgent = new WebView(this).getSettings().getUserAgentString();

        nameInput = (EditText) this.findViewById(R.id.input_name);
        websiteUrlInput = (EditText) this.findViewById(R.id.input_website_url);
        iconInput = (EditText) this.findViewById(R.id.input_icon);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean enableAutoNameCompletion = preferences.getBoolean("pref_enableAutoNameCompletion", true);
        if(enableAutoNameCompletion) {
            websiteUrlInput.requestFocus();
        }
        else {
            nameInput.requestFocus();
        }

        preferencesButton = (ImageButton) this.findViewById(R.id.button_preferences);
        chooseIconLocallyButton = (ImageButton) this.findViewById(R.id.button_choose_icon_locally);
        createShortcutButton = (Button) this.findViewById(R.id.button_create_shortcut);

        nameStatus = (ImageView) this.findViewById(R.id.status_name);
        websiteUrlStatus = (ImageView) this.findViewById(R.id.status_website_url);

        // Watchers are attached before handleIntent, so text set from the intent already reaches
        // them, and they must exist before forceFormRefresh, which calls them directly.
        nameTextWatcher = new NameTextWatcher(this, nameStatus);
        nameInput.addTextChangedListener(nameTextWatcher);
        urlTextWatcher = new UrlTextWatcher(this, websiteUrlStatus);
        websiteUrlInput.addTextChangedListener(urlTextWatcher);

        addButtonListeners();

        handleIntent();
        // onResume also runs right after onCreate, so on first start the form is refreshed twice.
        forceFormRefresh();
    }

    public static String getUserAgent() {
        return browserUserAgent == null ? DEFAULT_USER_AGENT : browserUserAgent;
    }

    /** State can only be set to false, if build was invoked before. */
    public void showInProgress(boolean state) {

        if(state) {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(getString(R.string.dialog_progress));
            progressDialog.setCancelable(false);
            progressDialog.setInverseBackgroundForced(false);
            progressDialog.show();
        }

        else if(!state && progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
    }

    /**
     * Reapplies the preference-dependent hints and reruns both watchers on the current text, so
     * status images match preferences that may have changed while another screen was open.
     */
    private void forceFormRefresh() {

        Boolean enableAutoNameCompletion = preferences.getBoolean("pref_enableAutoNameCompletion", true);
        if(enableAutoNameCompletion) {
            nameInput.setHint(getString(R.string.hint_auto_detect));
        } else {
            nameInput.setHint(getString(R.string.hint_input_name));
        }

        Boolean enableAutoIconCompletion = preferences.getBoolean("pref_enableAutoIconCompletion", true);
        if(enableAutoIconCompletion) {
            iconInput.setHint(getString(R.string.hint_auto_detect));
        } else {
            iconInput.setHint(getString(R.string.hint_input_icon));
        }

        nameTextWatcher.afterTextChanged(nameInput.getText());
        urlTextWatcher.afterTextChanged(websiteUrlInput.getText());
    }

    private void addButtonListeners() {

        preferencesButton.setOnClickListener(new OnClickOpenPreferencesListener());
        chooseIconLocallyButton.setOnClickListener(new OnClickChooseIconLocallyListener());
        createShortcutButton.setOnClickListener(new OnClickCreateShortcutListener());
    }

    private void handleIntent() {

        Intent intent = getIntent();
        if (intent != null) {
            // Only text another app supplied as EXTRA_TEXT is used; the cursor is then moved to
            // its end so typing continues after it.
            String sharedIntentExtra = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (sharedIntentExtra != null) {
                websiteUrlInput.setText(sharedIntentExtra);
                websiteUrlInput.setSelection(websiteUrlInput.getText().length());
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        forceFormRefresh();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    class OnClickOpenPreferencesListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            openPreferences();
        }
    }

    private void openPreferences() {

        Intent prefIntent = new Intent();
        // Targets SettingsActivity by explicit package and class name, so renaming either one
        // breaks this call.
        prefIntent.setClassName("com.solberia.websiteshortcut",
                "com.solberia.websiteshortcut.view.activity.SettingsActivity");
        startActivity(prefIntent);
    }

    class OnClickChooseIconLocallyListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            chooseIconFileLocal();
        }
    }

    private void chooseIconFileLocal() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is offered; the picked URI goes into the icon field as text without
        // checking that it is an image.
        intent.setType("*/*");
        startActivityForResult(intent, CHOOSE_FILE_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent chooseFile) {
        super.onActivityResult(requestCode, resultCode, chooseFile);

        // just accept this result code for choosing an icon locally
        if(requestCode == CHOOSE_FILE_RESULT_CODE && resultCode == RESULT_OK && chooseFile != null) {
            // getDataString yields the chosen URI as a string, or null when the result carries no
            // data.
            iconInput.setText(chooseFile.getDataString());
        }
    }

    class OnClickCreateShortcutListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            new ShortcutCreation(MainActivity.this).execute();
        }
    }
}
