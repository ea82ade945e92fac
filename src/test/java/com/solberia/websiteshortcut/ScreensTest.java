package com.solberia.websiteshortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solberia.websiteshortcut.view.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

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

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "example.org");
        Activity website = Robolectric.buildActivity(com.solberia.websiteshortcut.view.activity.MainActivity.class, share)
                .setup().get();
        assertEquals("example.org", text(website, R.id.input_website_url));
        for (int id : new int[] {R.id.input_name, R.id.input_icon, R.id.status_name, R.id.status_website_url,
                R.id.button_preferences, R.id.button_choose_icon_locally, R.id.button_create_shortcut}) {
            assertNotNull(website.findViewById(id));
        }

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (String key : new String[] {"enableAutoLabelCompletion", "enableAutoIconCompletion", "previewShortcut",
                "enableDefaultUriScheme", "defaultUriScheme", "enforceActionValidity", "pref_enableAutoNameCompletion",
                "pref_enableAutoIconCompletion", "pref_previewShortcut", "pref_enableAutoPrefix", "pref_autoPrefix",
                "pref_resizeDim", "pref_enableDefaultIcon", "pref_version", "pref_permissions", "pref_license"}) {
            assertNotNull(key, settings.findPreference(key));
        }
    }
}
