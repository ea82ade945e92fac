package com.solberia.websiteshortcut;

import static com.solberia.websiteshortcut.ScreensTest.text;
import static com.solberia.websiteshortcut.ScreensTest.hint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;

import com.solberia.websiteshortcut.tools.ShortcutInstaller;
import com.solberia.websiteshortcut.view.MainActivity;
import com.solberia.websiteshortcut.view.activity.OpenWebsiteActivity;
import com.solberia.websiteshortcut.view.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric hands an http URI to the content resolver as an unreadable stream; native graphics
 * decode that to null, as a device's "no content provider" gives, where legacy graphics make a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramTest {

    /**
     * Built afresh by setUp for each test, already through create, start and resume.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Must come before the activity is built: without a handler for VIEW on http and https,
        // any web target would fail validation as unresolved.
        Support.installBrowser();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * An empty string leaves that field to automatic completion: an empty label becomes the host's
     * name and an empty icon becomes the site's favicon.
     */
    private void fill(String label, String icon, String target) {
        ((EditText) activity.findViewById(R.id.input_urish_label)).setText(label);
        ((EditText) activity.findViewById(R.id.input_urish_icon)).setText(icon);
        ((EditText) activity.findViewById(R.id.input_urish_target)).setText(target);
    }

    /**
     * A shortcut reaches this list only after the background install has succeeded.
     */
    private List<ShortcutInfo> pinned() {
        return activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }

    @Test
    public void createWithPreviewPinsAShortcutThatOpensTheTarget() throws Exception {
        // The server answers /icon.png with the app's own ic_check drawable.
        try (Support.Server server = new Support.Server("/icon.png", "png:ic_check")) {
            // The target has no scheme, so it must gain the default one before preview; the empty
            // label is derived from the host.
            fill("", server.url("/icon.png"), "www.youtube.com");
            activity.findViewById(R.id.btn_uri_creation).performClick();
            // Support.dialog waits until the latest dialog is a showing AlertDialog; the progress
            // dialog shown while resolving stays in the shown list, which the next line checks.
            AlertDialog preview = Support.dialog(AlertDialog.class);
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
            assertEquals("YouTube", text(preview, R.id.dialog_preview_uri_label));
            assertEquals("https://www.youtube.com", text(preview, R.id.dialog_preview_uri_info_target_resource));
            assertNotNull(((ImageView) preview.findViewById(R.id.dialog_preview_uri_icon)).getDrawable());

            // Confirming starts the install in the background; polling the pinned list is the only
            // way to know it has finished.
            preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Support.waitFor(() -> pinned().size() == 1);
            assertEquals(activity.getString(R.string.toast_shortcut_install_success), ShadowToast.getTextOfLatestToast());
            ShortcutInfo shortcut = pinned().get(0);
            assertEquals("YouTube", shortcut.getShortLabel());
            // Only create() is run, because the forwarded view intent is read straight from the
            // shadow afterwards.
            OpenWebsiteActivity open = Robolectric.buildActivity(OpenWebsiteActivity.class, shortcut.getIntent()).create().get();
            Intent viewed = shadowOf(open).getNextStartedActivity();
            // Resolves to the browser from setUp, because the target is now https.
            assertEquals(Support.BROWSER, viewed.resolveActivity(activity.getPackageManager()));
            assertEquals("https://www.youtube.com", viewed.getDataString());

            // A second creation opens a new preview, different from the first; cancelling it must
            // leave the count at one.
            activity.findViewById(R.id.btn_uri_creation).performClick();
            Support.waitFor(() -> ShadowDialog.getLatestDialog() != preview && ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertEquals(1, pinned().size());
        }
    }

    @Test
    public void withPreviewOffTheShortcutIsPinnedAtOnce() throws Exception {
        // With previews off, create goes straight to pinning and no AlertDialog is ever shown.
        Support.setting("previewShortcut", false);
        try (Support.Server server = new Support.Server("/icon.png", "png:ic_check")) {
            fill("Mine", server.url("/icon.png"), "https://example.org");
            activity.findViewById(R.id.btn_uri_creation).performClick();
            Support.waitFor(() -> pinned().size() == 1);
            assertEquals("Mine", pinned().get(0).getShortLabel());
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog));
        }
    }

    @Test
    public void theIconComesFromTheFieldTheFaviconOrTheDefault() throws Exception {
        // Candidates: a rel=icon, three apple-touch-icons of 16, 512 (SVG, single-quoted) and 180.
        // The request log shows that only the 180x180 PNG is fetched.
        String page = "<link rel=\"icon\" href=\"/wrong.png\">"
                + "<link rel=\"apple-touch-icon\" href=\"small.png\" sizes=\"16x16\">"
                + "<link rel='apple-touch-icon' href='huge.svg' sizes='512x512'>"
                + "<link rel=\"apple-touch-icon\" href=\"big.png\" sizes=\"180x180\">";
        // /start redirects to a page in /dir/, so the relative href big.png must resolve to
        // /dir/big.png and not to /big.png.
        try (Support.Server server = new Support.Server("/start", "redirect:/dir/page.html", "/dir/page.html", page,
                "/dir/big.png", "png:ic_cross", "/dir/small.png", "png:ic_check", "/wrong.png", "png:ic_check")) {
            assertNotNull(ShortcutInstaller.determineFinalIcon(activity, "", server.url("/start")));
            // The exact log proves that the redirect is followed once and that neither /wrong.png
            // nor small.png is requested.
            assertEquals(Arrays.asList("/start", "/dir/page.html", "/dir/big.png"), server.requests);

            // The page is a 404 and no icon is given, yet an icon still comes back: the default.
            assertNotNull(ShortcutInstaller.determineFinalIcon(activity, "", server.url("/no-page")));
            // An icon URL that was given but 404s yields null; no default replaces it.
            assertNull(ShortcutInstaller.determineFinalIcon(activity, server.url("/no-icon.png"), server.url("/no-page")));
            // A file URI of a temporary PNG is read directly.
            File file = File.createTempFile("icon", ".png");
            Files.write(file.toPath(), Support.bytes("png:ic_check"));
            assertNotNull(ShortcutInstaller.determineFinalIcon(activity, Uri.fromFile(file).toString(), "https://example.org"));
        }
    }

    @Test
    public void theLabelIsTheCleanedHostNameWhenEmpty() {
        assertEquals("GitHub", ShortcutInstaller.determineFinalLabel(activity, "", "github.com"));
        assertEquals("BBC", ShortcutInstaller.determineFinalLabel(activity, "", "http://bbc.com/news"));
        assertEquals("Example", ShortcutInstaller.determineFinalLabel(activity, "", "https://www.example.org"));
        assertEquals("", ShortcutInstaller.determineFinalLabel(activity, "", "http://127.0.0.1:8080/"));
        assertEquals("Mine", ShortcutInstaller.determineFinalLabel(activity, "Mine", "github.com"));
    }

    @Test
    public void theTargetGetsTheDefaultSchemeBySettings() {
        // The default scheme is https: a scheme-relative "//example.org/a" gains only "https:",
        // and a target that already has a scheme such as mailto is left alone.
        assertEquals("https://example.org", ShortcutInstaller.determineFinalTargetUri(activity, "example.org"));
        assertEquals("https://example.org/a", ShortcutInstaller.determineFinalTargetUri(activity, "//example.org/a"));
        assertEquals("mailto:me@example.org", ShortcutInstaller.determineFinalTargetUri(activity, "mailto:me@example.org"));
        // Changing defaultUriScheme changes the prefix; disabling it leaves the text as typed.
        Support.setting("defaultUriScheme", "http");
        assertEquals("http://example.org", ShortcutInstaller.determineFinalTargetUri(activity, "example.org"));
        Support.setting("enableDefaultUriScheme", false);
        assertEquals("example.org", ShortcutInstaller.determineFinalTargetUri(activity, "example.org"));
    }

    @Test
    public void aTargetOrIconThatFailsMarksItsFieldAndToasts() throws Exception {
        TextInputLayout targetLayout = activity.findViewById(R.id.input_layout_uri_target);
        // Both targets fail: each sets the target field's error and leaves toast_target_unresolved
        // as the latest toast.
        for (String target : new String[] {"file:///sdcard/page.html", "nothing-opens:this"}) {
            fill("", "", target);
            activity.findViewById(R.id.btn_uri_creation).performClick();
            assertEquals(activity.getString(R.string.uri_shortcut_helper_what_to_open_invalid), targetLayout.getError());
            assertEquals(activity.getString(R.string.toast_target_unresolved), ShadowToast.getTextOfLatestToast());
        }
        // The file URI also shows toast_invalid_file_uri, which is checked here among all the
        // toasts shown.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.toast_invalid_file_uri)));

        // A server with no paths answers 404 to every request.
        try (Support.Server server = new Support.Server()) {
            String icon = server.url("/no-icon.png");
            fill("", icon, "https://example.org");
            activity.findViewById(R.id.btn_uri_creation).performClick();
            // The icon failure is found in the background; the toast text is formatted with the
            // icon URL.
            Support.waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.toast_icon_unresolved, icon)));
            TextInputLayout iconLayout = activity.findViewById(R.id.input_layout_uri_icon);
            assertEquals(activity.getString(R.string.uri_shortcut_helper_icon_invalid), iconLayout.getError());
            assertTrue(pinned().isEmpty());
        }

        // With enforceActionValidity off, the same file URI that failed above is accepted.
        Support.setting("enforceActionValidity", false);
        assertEquals(ShortcutInstaller.ValidityResponse.VALID,
                ShortcutInstaller.validateUriAction(activity, "file:///sdcard/page.html"));
    }

    @Test
    public void formHintsAndHelpTextFollowSettingsAndFocus() {
        // The helper text is shown as the layout's error and follows focus: moving focus to the
        // icon field clears the label's and sets the icon's.
        TextInputLayout labelLayout = activity.findViewById(R.id.input_layout_uri_label);
        TextInputLayout iconLayout = activity.findViewById(R.id.input_layout_uri_icon);
        assertEquals(activity.getString(R.string.uri_shortcut_hint_icon), hint(activity, R.id.input_urish_icon));
        activity.findViewById(R.id.input_urish_label).requestFocus();
        assertEquals(activity.getString(R.string.uri_shortcut_helper_label), labelLayout.getError());
        activity.findViewById(R.id.input_urish_icon).requestFocus();
        assertTrue(TextUtils.isEmpty(labelLayout.getError()));
        assertEquals(activity.getString(R.string.uri_shortcut_helper_icon), iconLayout.getError());
    }

    @Test
    public void aPickedIconFileFillsTheIconField() {
        // Support.pickIcon already checks that the field holds the picked URI; a later cancelled
        // result must leave it unchanged.
        Intent pick = Support.pickIcon(activity, R.id.btn_uri_icon, R.id.input_urish_icon);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("content://media/images/7", text(activity, R.id.input_urish_icon));
    }

    @Test
    public void menuClearsTheFieldsAndTheDrawerShowsDialogsAndSettings() {
        fill("a", "b", "c");
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        assertEquals("", text(activity, R.id.input_urish_label) + text(activity, R.id.input_urish_icon)
                + text(activity, R.id.input_urish_target));

        Menu drawerMenu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Pairs of drawer item id and the string its dialog must show as its message.
        int[][] items = {{R.id.nav_permissions, R.string.permissions_explanation}, {R.id.nav_license, R.string.license},
                {R.id.nav_version, R.string.version_explanation}};
        for (int[] item : items) {
            drawerMenu.performIdentifierAction(item[0], 0);
            assertEquals(activity.getString(item[1]), text(Support.dialog(AlertDialog.class), android.R.id.message));
        }
        drawerMenu.performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Lets the open drawer settle before back is pressed, so that back closes the drawer
        // instead of the activity.
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        for (int frame = 0; frame < 3; frame++) { // Robolectric draws no frames: settle the drawer as they would
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // With the drawer closed, the second back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharedTextFillsTheTargetAtStartAndLater() {
        // Shared text fills the target at launch; a later newIntent replaces it.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://a.example");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, share).setup();
        assertEquals("https://a.example", text(controller.get(), R.id.input_urish_target));
        controller.newIntent(new Intent(share).putExtra(Intent.EXTRA_TEXT, "https://b.example"));
        assertEquals("https://b.example", text(controller.get(), R.id.input_urish_target));
    }
}
