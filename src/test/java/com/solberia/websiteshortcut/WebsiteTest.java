package com.solberia.websiteshortcut;

import static com.solberia.websiteshortcut.ScreensTest.hint;
import static com.solberia.websiteshortcut.ScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import com.solberia.websiteshortcut.resolver.url.URLProtocolResolver;
import com.solberia.websiteshortcut.view.activity.MainActivity;
import com.solberia.websiteshortcut.view.activity.OpenWebsiteActivity;
import com.solberia.websiteshortcut.view.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Robolectric hands an http URI to the content resolver as an unreadable stream; native graphics
 * decode that to null, as a device's "no content provider" gives, where legacy graphics make a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebsiteTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "www.youtube.com");
        activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
    }

    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Robolectric records every broadcast the activity sends; here each one is an install request.
     */
    private List<Intent> installs() {
        return shadowOf(activity).getBroadcastIntents();
    }

    /**
     * Compares the status image's pixels with the drawable; a drawable that is not a
     * BitmapDrawable fails the cast.
     */
    private boolean shows(int statusId, int drawableId) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(statusId)).getDrawable()).getBitmap();
        return shown.sameAs(((BitmapDrawable) activity.getDrawable(drawableId)).getBitmap());
    }

    @Test
    public void statusIconsAndHintsFollowTheTextAndSettings() {
        // A valid URL shows ic_check and the empty name shows ic_unknown; the icon hint says it
        // will auto-detect.
        assertEquals("www.youtube.com", text(activity, R.id.input_website_url));
        assertTrue(shows(R.id.status_website_url, R.drawable.ic_check));
        assertTrue(shows(R.id.status_name, R.drawable.ic_unknown));
        assertEquals(activity.getString(R.string.hint_auto_detect), hint(activity, R.id.input_icon));
        fill(R.id.input_name, "Tube");
        assertTrue(shows(R.id.status_name, R.drawable.ic_check));
        // An empty URL shows ic_unknown, while text that cannot be a URL shows ic_cross.
        fill(R.id.input_website_url, "");
        assertTrue(shows(R.id.status_website_url, R.drawable.ic_unknown));
        fill(R.id.input_website_url, "not a url");
        assertTrue(shows(R.id.status_website_url, R.drawable.ic_cross));

        // The activity is rebuilt after these changes, without a share: with the auto prefix off,
        // "example.org" alone is invalid and only the full https URL passes.
        Support.setting("pref_enableAutoPrefix", false);
        Support.setting("pref_enableAutoIconCompletion", false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fill(R.id.input_website_url, "example.org");
        assertTrue(shows(R.id.status_website_url, R.drawable.ic_cross));
        fill(R.id.input_website_url, "https://example.org");
        assertTrue(shows(R.id.status_website_url, R.drawable.ic_check));
        assertEquals(activity.getString(R.string.hint_input_icon), hint(activity, R.id.input_icon));
    }

    @Test
    public void createWithPreviewSendsAnInstallBroadcastThatOpensTheUrl() throws Exception {
        // The icon in the broadcast must be resized to this square, 96 pixels wide.
        Support.setting("pref_resizeDim", "96x96");
        try (Support.Server server = new Support.Server("/icon.png", "png:ic_check")) {
            fill(R.id.input_icon, server.url("/icon.png"));
            activity.findViewById(R.id.button_create_shortcut).performClick();
            AlertDialog preview = Support.dialog(AlertDialog.class);
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
            assertEquals("YouTube", text(preview, R.id.dialog_preview_name));
            assertEquals("http://www.youtube.com", text(preview, R.id.dialog_preview_website_url));
            assertNotNull(((ImageView) preview.findViewById(R.id.dialog_preview_icon)).getDrawable());
            // Nothing is broadcast until the preview is confirmed.
            assertTrue(installs().isEmpty());

            preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Support.waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.toast_icon_added)));
            Intent install = installs().get(0);
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
            assertEquals("YouTube", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            assertEquals(96, ((Bitmap) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
            // The launcher starts OpenWebsiteActivity with the URL in the websiteUrl extra, the
            // same extra the screen test opens.
            Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(OpenWebsiteActivity.class.getName(), shortcut.getComponent().getClassName());
            assertEquals("http://www.youtube.com", shortcut.getStringExtra("websiteUrl"));

            // Cancelling a second preview sends nothing; with previews off, the third click
            // broadcasts at once, giving two installs.
            activity.findViewById(R.id.button_create_shortcut).performClick();
            Support.waitFor(() -> ShadowDialog.getLatestDialog() != preview && ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Support.setting("pref_previewShortcut", false);
            activity.findViewById(R.id.button_create_shortcut).performClick();
            Support.waitFor(() -> installs().size() == 2);
        }
    }

    @Test
    public void onlyASquareSizeFrom16To8192IsUsed() {
        ShortcutCreation creation = new ShortcutCreation(activity);
        // Only a square size from 16 to 8192 is taken; one below or above that range, a non-square
        // size or text that is not a size all fall back to 128.
        String[][] cases = {{"16x16", "16"}, {"8192x8192", "8192"}, {"8x8", "128"}, {"8193x8193", "128"},
                {"256x128", "128"}, {"big", "128"}};
        for (String[] c : cases) {
            Support.setting("pref_resizeDim", c[0]);
            assertEquals(c[0], Integer.parseInt(c[1]), creation.retrieveDimension());
        }
    }

    @Test
    public void theIconComesFromAFileAUrlTheFaviconOrTheDefault() throws Exception {
        // Candidates: a 512 rel=icon and apple-touch-icons of 16 and 64. The request log shows
        // that the 64x64 apple-touch-icon is fetched and /i.png is never requested.
        String page = "<link rel=\"icon\" href=\"/i.png\" sizes=\"512x512\">"
                + "<link rel=\"apple-touch-icon\" href=\"/a16.png\" sizes=\"16x16\">"
                + "<link rel=\"apple-touch-icon\" href=\"/a64.png\" sizes=\"64x64\">";
        // A chain of redirects: /r5 reaches /a64.png after five and succeeds, while /r6 needs six
        // and gives null; /file redirects to a file: URI, which also gives null.
        String[] served = {"/", page, "/a64.png", "png:ic_check", "/r6", "redirect:/r5", "/r5", "redirect:/r4", "/r4",
                "redirect:/r3", "/r3", "redirect:/r2", "/r2", "redirect:/r1", "/r1", "redirect:/a64.png", "/file", "redirect:file:/i.png"};
        try (Support.Server server = new Support.Server(served)) {
            ShortcutCreation creation = new ShortcutCreation(activity);
            fill(R.id.input_website_url, server.url("/"));
            fill(R.id.input_icon, "");
            assertNotNull(creation.locateIcon());
            assertEquals(List.of("/", "/a64.png"), server.requests);

            fill(R.id.input_icon, server.url("/r5"));
            assertNotNull(creation.locateIcon());
            fill(R.id.input_icon, server.url("/r6"));
            assertNull(creation.locateIcon());
            fill(R.id.input_icon, server.url("/file"));
            assertNull(creation.locateIcon());

            File file = File.createTempFile("icon", ".png");
            Files.write(file.toPath(), Support.bytes("png:ic_check"));
            // A plain file path without a scheme is accepted as an icon.
            fill(R.id.input_icon, file.getPath());
            assertNotNull(creation.locateIcon());

            // A 404 page with no icon falls back to the default icon, unless
            // pref_enableDefaultIcon is off, in which case creation toasts with an empty icon and
            // broadcasts nothing.
            fill(R.id.input_website_url, server.url("/no-page"));
            fill(R.id.input_icon, "");
            assertNotNull(creation.locateIcon());
            Support.setting("pref_enableDefaultIcon", false);
            assertNull(creation.locateIcon());
            activity.findViewById(R.id.button_create_shortcut).performClick();
            Support.waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.toast_icon_unresolved, "")));
            assertTrue(installs().isEmpty());
        }
    }

    @Test
    public void theNameIsTheCleanedHostAndTheUrlGetsItsPrefix() {
        ShortcutCreation creation = new ShortcutCreation(activity);
        String[][] names = {{"duckduckgo.com", "DuckDuckGo"}, {"https://www.linkedin.com/in", "LinkedIn"}, {"fb.com", "FB"},
                {"http://www.example.org", "Example"}, {"http://127.0.0.1/", ""}};
        for (String[] name : names) {
            fill(R.id.input_website_url, name[0]);
            assertEquals(name[1], creation.locateName());
        }
        Support.setting("pref_enableAutoNameCompletion", false);
        assertEquals("", creation.locateName());

        assertEquals("http://example.org", URLProtocolResolver.resolveProtocol(activity, "example.org"));
        assertEquals("https://example.org/a", URLProtocolResolver.resolveProtocol(activity, "//example.org/a"));
        Support.setting("pref_autoPrefix", "https://");
        assertEquals("https://example.org", URLProtocolResolver.resolveProtocol(activity, "example.org"));
        Support.setting("pref_enableAutoPrefix", false);
        assertEquals("example.org", URLProtocolResolver.resolveProtocol(activity, "example.org"));
    }

    @Test
    public void choosingAnIconFillsItsFieldAndTheButtonOpensSettings() {
        // The picked image must fill the icon field; the preferences button must then open
        // SettingsActivity.
        Support.pickIcon(activity, R.id.button_choose_icon_locally, R.id.input_icon);

        activity.findViewById(R.id.button_preferences).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
