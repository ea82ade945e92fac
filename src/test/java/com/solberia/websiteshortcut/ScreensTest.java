/*
 * Smoke tests across every screen: both MainActivity classes, which are named by their full names
 * because they share a simple name, SettingsActivity and OpenWebsiteActivity. They check that
 * views and preferences exist, that settings saved from SettingsActivity change the other screens'
 * hints and labels, and what opening a shortcut does with and without a browser. The text and hint
 * helpers are also used by ProgramTest and WebsiteTest.
 */
package com.solberia.websiteshortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.solberia.websiteshortcut.tools.ShortcutInstaller;
import com.solberia.websiteshortcut.view.activity.OpenWebsiteActivity;
import com.solberia.websiteshortcut.view.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Accepts an Activity or a Dialog; any other screen fails the Dialog cast, and a view that is
     * not a TextView fails the TextView cast.
     */
    static String text(Object screen, int id) {
        android.view.View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((android.app.Dialog) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Fails with a NullPointerException if the field has no hint.
     */
    static String hint(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getHint().toString();
    }

    @Test
    public void everyScreenStartsWithItsViewsAndSettings() {
        Activity main = Robolectric.buildActivity(com.solberia.websiteshortcut.view.MainActivity.class).setup().get();
        for (int id : new int[] {R.id.toolbar, R.id.nav_view, R.id.input_layout_uri_label, R.id.input_layout_uri_icon,
                R.id.input_layout_uri_target, R.id.btn_uri_icon, R.id.btn_uri_creation}) {
            assertNotNull(main.findViewById(id));
        }
        assertEquals(main.getString(R.string.uri_shortcut_hint_label), hint(main, R.id.input_urish_label));

        // Shared text fills the URL field of the website screen.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "example.org");
        Activity website = Robolectric.buildActivity(com.solberia.websiteshortcut.view.activity.MainActivity.class, share)
                .setup().get();
        assertEquals("example.org", text(website, R.id.input_website_url));
        for (int id : new int[] {R.id.input_name, R.id.input_icon, R.id.status_name, R.id.status_website_url,
                R.id.button_preferences, R.id.button_choose_icon_locally, R.id.button_create_shortcut}) {
            assertNotNull(website.findViewById(id));
        }

        // One settings screen holds the keys of both screens: the unprefixed keys of the pinning
        // screen and the pref_ keys of the website screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (String key : new String[] {"enableAutoLabelCompletion", "enableAutoIconCompletion", "previewShortcut",
                "enableDefaultUriScheme", "defaultUriScheme", "enforceActionValidity", "pref_enableAutoNameCompletion",
                "pref_enableAutoIconCompletion", "pref_previewShortcut", "pref_enableAutoPrefix", "pref_autoPrefix",
                "pref_resizeDim", "pref_enableDefaultIcon", "pref_version", "pref_permissions", "pref_license"}) {
            assertNotNull(key, settings.findPreference(key));
        }
    }

    @Test
    public void settingsChangeWhatTheScreensDoAndShowTheirDialogs() {
        // Kept as a controller so it can be paused and resumed: the hints are checked again after
        // the settings change.
        ActivityController<com.solberia.websiteshortcut.view.MainActivity> main =
                Robolectric.buildActivity(com.solberia.websiteshortcut.view.MainActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Unchecking a CheckBoxPreference saves the value to shared preferences, where the other
        // screens read it.
        for (String key : new String[] {"enableAutoLabelCompletion", "enableAutoIconCompletion", "pref_enableAutoNameCompletion"}) {
            ((CheckBoxPreference) settings.findPreference(key)).setChecked(false);
        }
        main.pause().resume();
        assertEquals(settings.getString(R.string.uri_shortcut_hint_label_no_label_only), hint(main.get(), R.id.input_urish_label));
        assertEquals(settings.getString(R.string.uri_shortcut_hint_icon_default_only), hint(main.get(), R.id.input_urish_icon));
        // With label completion off, an empty label stays empty instead of becoming "GitHub".
        assertEquals("", ShortcutInstaller.determineFinalLabel(main.get(), "", "github.com"));
        // Built after pref_enableAutoNameCompletion was turned off, so its name field shows the
        // plain hint.
        Activity website = Robolectric.buildActivity(com.solberia.websiteshortcut.view.activity.MainActivity.class).setup().get();
        assertEquals(settings.getString(R.string.hint_input_name), hint(website, R.id.input_name));

        String[][] items = {{"pref_version", settings.getString(R.string.version_explanation)},
                {"pref_permissions", settings.getString(R.string.permissions_explanation)},
                {"pref_license", settings.getString(R.string.license)}};
        for (String[] item : items) {
            Preference preference = settings.findPreference(item[0]);
            // Calls the click listener directly; each listener must show a dialog whose message is
            // the matching explanation.
            preference.getOnPreferenceClickListener().onPreferenceClick(preference);
            assertEquals(item[1], text(Support.dialog(AlertDialog.class), android.R.id.message));
        }
    }

    @Test
    public void openingAShortcutViewsTheUrlOrToastsAndFinishes() {
        // No browser is installed yet, so nothing can view the URL: the screen toasts the URL and
        // still finishes.
        Intent shortcut = new Intent().putExtra("websiteUrl", "https://example.org");
        Activity open = Robolectric.buildActivity(OpenWebsiteActivity.class, shortcut).create().get();
        assertEquals("No app on this device can open https://example.org", ShadowToast.getTextOfLatestToast());
        assertTrue(open.isFinishing());

        // Once the browser is installed, the same intent is forwarded as ACTION_VIEW with the URL
        // as data, and the screen finishes again.
        Support.installBrowser();
        open = Robolectric.buildActivity(OpenWebsiteActivity.class, shortcut).create().get();
        Intent viewed = shadowOf(open).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewed.getAction());
        assertEquals("https://example.org", viewed.getDataString());
        assertTrue(open.isFinishing());
    }
}
