/*
 * Shows the preference screen loaded from R.layout.preferences, whose values land in the default
 * shared preferences read by MainActivity and the resolvers, and attaches click handlers to the
 * version, permissions and license entries. Each handler opens a dialog built from a title and a
 * text string resource with a single close button.
 */
package com.solberia.websiteshortcut.view.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.app.AlertDialog;

import com.solberia.websiteshortcut.R;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.preferences);

        // findPreference returns null for a key that is not in the resource, so these three keys
        // must exist there or onCreate throws.
        findPreference("pref_version").setOnPreferenceClickListener(new OnClickVersionExplanationPreferenceListener());
        findPreference("pref_permissions").setOnPreferenceClickListener(new OnClickPermissionsExplanationPreferenceListener());
        findPreference("pref_license").setOnPreferenceClickListener(new OnClickLicensePreferenceListener());
    }

    class OnClickVersionExplanationPreferenceListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // A null button listener means the close button only dismisses the dialog.
            new AlertDialog.Builder(SettingsActivity.this)
                    .setTitle(R.string.version_explanation_title)
                    .setMessage(getString(R.string.version_explanation))
                    .setPositiveButton(getString(R.string.dialog_close), null)
                    .show();

            // Returning true marks the click as handled, so no default processing of the
            // preference follows.
            return true;
        }
    }

    class OnClickPermissionsExplanationPreferenceListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {

            new AlertDialog.Builder(SettingsActivity.this)
                    .setTitle(R.string.permissions_explanation_title)
                    .setMessage(getString(R.string.permissions_explanation))
                    .setPositiveButton(getString(R.string.dialog_close), null)
                    .show();

            return true;
        }
    }

    class OnClickLicensePreferenceListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {

            new AlertDialog.Builder(SettingsActivity.this)
                    .setTitle(R.string.license_title)
                    .setMessage(getString(R.string.license))
                    .setPositiveButton(getString(R.string.dialog_close), null)
                    .show();

            return true;
        }
    }
}
