/*
 * Adds a default scheme taken from preferences to user-entered targets that have none, but only
 * when the prefixed form passes Android's web-URL checks and java.net.URI parsing. It also tells
 * file URIs apart. Input that no rule changes comes back as given.
 */
package com.solberia.websiteshortcut.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.solberia.websiteshortcut.R;

import java.net.URI;
import java.net.URISyntaxException;

public class UriResolver {

    private UriResolver() {

    }

    static String attemptResolveUri(Context context, String uri) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean enabled = prefs.getBoolean("enableDefaultUriScheme", true);
        String prefix = prefs.getString("defaultUriScheme", context.getString(R.string.pref_defaultUriScheme_choices_default));

        if (enabled) {
            // scheme-relative input such as "//host/path"
            if (Uri.parse(uri).getScheme() == null && uri.startsWith("//") && isValidUrl(prefix + ":" + uri) && isValidUri(prefix + ":" + uri)) {
                uri = prefix + ":" + uri;
            }

            if (Uri.parse(uri).getScheme() == null && !isValidUrl(uri) && isValidUrl(prefix + "://" + uri) && isValidUri(prefix + "://" + uri)) {
                uri = prefix + "://" + uri;
            }
        }

        return uri;
    }

    private static boolean isValidUri(String url) {
        try {
            new URI(url);
            return true;
        } catch (URISyntaxException exception) {
            return false;
        }
    }

    private static boolean isValidUrl(String url) {
        // Both checks must pass; the pattern match alone does not ensure a scheme that URLUtil
        // accepts.
        if (Patterns.WEB_URL.matcher(url).matches()) {
            return URLUtil.isValidUrl(url);
        } else return false;
    }

    /**
     * The compare is case-sensitive, so only a lowercase "file" scheme counts; input with no
     * scheme gives false.
     */
    public static boolean isFileUri(String uri) {
        Uri parsed = Uri.parse(uri);
        return parsed.getScheme() != null && parsed.getScheme().equals("file");
    }
}
