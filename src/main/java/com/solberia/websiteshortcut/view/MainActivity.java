/*
 * Hosts the shortcut form: label, icon and target fields, a file picker for the icon, and a create
 * button. The button validates the target, then runs a UriShortcutCreation in the background. Text
 * shared into the activity fills the target field. Helper text appears on focus through
 * FieldFocusChangeListener, setErrorState replaces it with an error, and setAllNormal resets all
 * three fields. The preview dialog registers through setDialogHandle so onStop can dismiss it, and
 * a navigation drawer opens info dialogs and settings.
 */
package com.solberia.websiteshortcut.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solberia.websiteshortcut.R;
import com.solberia.websiteshortcut.tools.ShortcutInstaller;
import com.solberia.websiteshortcut.tools.ShortcutInstaller.ValidityResponse;
import com.solberia.websiteshortcut.view.ShortcutCreation.CreationResult;
import com.solberia.websiteshortcut.view.ShortcutCreation.ShortcutCreationListener;
import com.solberia.websiteshortcut.view.activity.SettingsActivity;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Request code matched in onActivityResult to recognize the icon picker's result; any int
     * works as long as both uses agree.
     */
    private static final int CHOOSE_ICON_FILE_RESULT_CODE = 38592;
    TextInputLayout mLabelLayout;
    TextInputLayout mIconLayout;
    TextInputLayout mTargetLayout;
    EditText mLabelEditText;
    EditText mIconEditText;
    EditText mTargetEditText;
    View mFocusAbsorber;
    Button mButtonCreateUriShortcut;
    ImageButton mButtonSelectFileIcon;
    /**
     * Last dialog registered through setDialogHandle; read only in onStop and never cleared, so it
     * may point at a dialog already dismissed.
     */
    private Dialog activeDialogHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        mLabelLayout = (TextInputLayout) findViewById(R.id.input_layout_uri_label);
        mIconLayout = (TextInputLayout) findViewById(R.id.input_layout_uri_icon);
        mTargetLayout = (TextInputLayout) findViewById(R.id.input_layout_uri_target);
        mLabelEditText = (EditText) findViewById(R.id.input_urish_label);
        mIconEditText = (EditText) findViewById(R.id.input_urish_icon);
        mTargetEditText = (EditText) findViewById(R.id.input_urish_target);
        mButtonSelectFileIcon = (ImageButton) findViewById(R.id.btn_uri_icon);
        mButtonCreateUriShortcut = (Button) findViewById(R.id.btn_uri_creation);
        mFocusAbsorber = findViewById(R.id.focus_absorber_uri);

        // Parking focus on the absorber keeps every field unfocused at start, so no helper text
        // shows until the user taps a field.
        mFocusAbsorber.requestFocus();

        setButtonListeners();

        mLabelLayout.setErrorEnabled(true);
        mIconLayout.setErrorEnabled(true);
        mTargetLayout.setErrorEnabled(true);
        mLabelEditText.setOnFocusChangeListener(new FieldFocusChangeListener(mLabelLayout, getString(R.string.uri_shortcut_helper_label)));
        mIconEditText.setOnFocusChangeListener(new FieldFocusChangeListener(mIconLayout, getString(R.string.uri_shortcut_helper_icon)));
        mTargetEditText.setOnFocusChangeListener(new FieldFocusChangeListener(mTargetLayout, getString(R.string.uri_shortcut_helper_what_to_open)));

        // Also called from onResume, so the hints follow settings changed in SettingsActivity.
        updateFormBasedOnPrefs();

        // getIntent covers the launching intent; later intents to a running instance arrive
        // through onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * Only EXTRA_TEXT is read, so any intent carrying text, such as a share, prefills the target;
     * intents without it leave the form untouched.
     */
    void handleIntent(Intent intent) {
        if (intent != null) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (text != null) {
                mTargetEditText.setText(text);
                mTargetEditText.requestFocus();
                // Puts the cursor after the inserted text.
                mTargetEditText.setSelection(mTargetEditText.getText().length());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updateFormBasedOnPrefs();
    }

    /**
     * Both preferences count as true when unset; only the hints change, and field contents stay as
     * typed.
     */
    private void updateFormBasedOnPrefs() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (preferences.getBoolean("enableAutoLabelCompletion", true)) {
            mLabelEditText.setHint(R.string.uri_shortcut_hint_label);
        } else {
            mLabelEditText.setHint(R.string.uri_shortcut_hint_label_no_label_only);
        }
        if (preferences.getBoolean("enableAutoIconCompletion", true)) {
            mIconEditText.setHint(R.string.uri_shortcut_hint_icon);
        } else {
            mIconEditText.setHint(R.string.uri_shortcut_hint_icon_default_only);
        }
    }

    /**
     * Focus is requested before the error is set, so if this fires FieldFocusChangeListener, its
     * helper text and style are overwritten by the error text and the wrong style.
     */
    public void setErrorState(TextInputLayout layout, EditText editText, String e) {
        editText.requestFocus();
        layout.setErrorTextAppearance(R.style.error_appearance_wrong);
        layout.setError(e);
    }

    private void setButtonListeners() {
        mButtonSelectFileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Any MIME type is offered; the returned URI is only written into the icon field,
                // not checked here.
                intent.setType("*/*");
                startActivityForResult(intent, CHOOSE_ICON_FILE_RESULT_CODE);
            }
        });
        mButtonCreateUriShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears errors left from a previous attempt before validating again.
                setAllNormal();

                final String label = mLabelEditText.getText().toString();
                final String iconUri = mIconEditText.getText().toString();
                String targetUri = mTargetEditText.getText().toString();

                // Only the target is validated up front; label and icon are passed on as typed,
                // including empty strings.
                ValidityResponse validity = ShortcutInstaller.validateUriAction(MainActivity.this, targetUri);

                if (validity == ValidityResponse.INVALID_NOT_EXECUTABLE) {
                    // Moving focus off the fields first makes setErrorState's requestFocus a real
                    // focus change, so the field's focus listener runs before the error is written
                    // and cannot overwrite it.
                    mFocusAbsorber.requestFocus();
                    setErrorState(mTargetLayout, mTargetEditText, getString(R.string.uri_shortcut_helper_what_to_open_invalid));
                    new ToastRunnable(MainActivity.this, getString(R.string.toast_target_unresolved), Toast.LENGTH_LONG).run();
                }

                // Any response other than VALID or INVALID_NOT_EXECUTABLE passes both checks with
                // no feedback.
                if (validity == ValidityResponse.VALID) {
                    // The task is created cancelable, so its preview dialog can be dismissed with
                    // back or an outside tap.
                    new UriShortcutCreation(MainActivity.this, new ShortcutCreationListener() {
                        @Override
                        public void onCreationFinished(CreationResult result) {
                            // onCreationFinished may arrive on the task's worker thread (icon
                            // failure or direct install) or on the UI thread (preview buttons), so
                            // view work goes through runOnUiThread; other results get no handling
                            // here.
                            if (result == CreationResult.ICON_FAILURE) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFocusAbsorber.requestFocus();
                                        setErrorState(mIconLayout, mIconEditText, getString(R.string.uri_shortcut_helper_icon_invalid));
                                        new ToastRunnable(MainActivity.this, getString(R.string.toast_icon_unresolved, iconUri), Toast.LENGTH_LONG).run();
                                    }
                                });
                            }
                        }
                    }, true, label, iconUri, targetUri).execute();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_ICON_FILE_RESULT_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                // getDataString gives the picked content's URI as text, which then takes the same
                // path as a typed icon value.
                mIconEditText.setText(data.getDataString());
            }
        }
    }

    void clearAllFields() {
        // Views are bound in onCreate; the null check on the label field covers calls before that
        // and assumes the other fields are bound along with it.
        if (mLabelEditText != null) {
            mLabelEditText.setText("");
            mIconEditText.setText("");
            mTargetEditText.setText("");
            setAllNormal();
        }
    }

    /**
     * Empties each error text and restores the must-be-filled style that FieldFocusChangeListener
     * also uses, undoing setErrorState's wrong style.
     */
    public void setAllNormal() {
        mLabelLayout.setError("");
        mLabelLayout.setErrorTextAppearance(R.style.error_appearance_must_be_filled);
        mIconLayout.setError("");
        mIconLayout.setErrorTextAppearance(R.style.error_appearance_must_be_filled);
        mTargetLayout.setError("");
        mTargetLayout.setErrorTextAppearance(R.style.error_appearance_must_be_filled);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            clearAllFields();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does it leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Three items show static text dialogs whose close button has no listener and just
        // dismisses; the settings item opens SettingsActivity.
        switch (id) {
            case R.id.nav_permissions:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permissions_explanation_title)
                        .setMessage(getString(R.string.permissions_explanation))
                        .setPositiveButton(getString(R.string.dialog_close), null)
                        .show();
                break;
            case R.id.nav_license:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.license_title)
                        .setMessage(getString(R.string.license))
                        .setPositiveButton(getString(R.string.dialog_close), null)
                        .show();
                break;
            case R.id.nav_version:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.version_explanation_title)
                        .setMessage(getString(R.string.version_explanation))
                        .setPositiveButton(getString(R.string.dialog_close), null)
                        .show();
                break;
            case R.id.nav_settings:
                Intent i = new Intent(this, SettingsActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }

        // The drawer is closed for every item, including unknown ids.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Called by UriShortcutPreview with each preview dialog it builds; a new call replaces the
     * earlier handle.
     */
    public void setDialogHandle(Dialog dialog) {
        this.activeDialogHandle = dialog;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dismisses a still-showing preview when the activity stops; dismissing calls no button
        // listener, so no CreationResult is sent.
        if (activeDialogHandle != null) {
            if (activeDialogHandle.isShowing()) {
                activeDialogHandle.dismiss();
            }
        }
    }
}
