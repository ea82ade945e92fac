package com.solberia.websiteshortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** What the tests share: a web server on 127.0.0.1, a browser, settings and waiting for the UI. */
final class Support {

    static final ComponentName BROWSER = new ComponentName("org.example.browser", "org.example.browser.View");

    private Support() {}

    /** A server on 127.0.0.1 that serves the given paths (page text, a PNG or "redirect:to") and logs requests. */
    static final class Server implements AutoCloseable {
        final HttpServer http;
        final List<String> requests = new CopyOnWriteArrayList<>();

        Server(String... pathsAndBodies) throws IOException {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                requests.add(path);
                String body = null;
                for (int i = 0; i < pathsAndBodies.length; i += 2) {
                    if (pathsAndBodies[i].equals(path)) {
                        body = pathsAndBodies[i + 1];
                    }
                }
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else if (body.startsWith("redirect:")) {
                    exchange.getResponseHeaders().set("Location", body.substring(9));
                    exchange.sendResponseHeaders(302, -1);
                } else {
                    byte[] bytes = bytes(body);
                    exchange.sendResponseHeaders(200, bytes.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(bytes);
                    }
                }
                exchange.close();
            });
            http.start();
        }

        String url(String path) {
            return "http://127.0.0.1:" + http.getAddress().getPort() + path;
        }

        @Override
        public void close() {
            http.stop(0);
        }
    }

    /** "png:NAME" is the app's own drawable NAME; anything else is the text itself. */
    static byte[] bytes(String body) throws IOException {
        return body.startsWith("png:") ? Files.readAllBytes(Paths.get("src/main/res/drawable", body.substring(4) + ".png"))
                : body.getBytes("UTF-8");
    }

    /** A browser that views http and https, as another app on the device would. */
    static void installBrowser() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(BROWSER);
        packageManager.addIntentFilterForActivity(BROWSER, filter);
    }

    /** Clicks a screen's icon button, checks that it asks for content, and picks an image there for the field. */
    static Intent pickIcon(Activity activity, int button, int field) {
        activity.findViewById(button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/7")));
        assertEquals("content://media/images/7", ScreensTest.text(activity, field));
        return pick;
    }

    static void setting(String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value).commit();
        } else {
            editor.putString(key, (String) value).commit();
        }
    }

    /** Runs the main looper until the condition holds; background tasks post their UI work there. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a dialog of the given class that is showing, and returns it. */
    static <T extends Dialog> T dialog(Class<T> type) {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }
}
