package com.solberia.websiteshortcut.resolver.url;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.webkit.URLUtil;

/**
 * Completes typed text into a URL with a scheme, based on the auto-prefix preferences.
 */
public class URLProtocolResolver {

    private URLProtocolResolver() {}

    public static String resolveProtocol(Context context, String urlText) {

        // Protocol-relative input such as "//example.org" always gets "https:", regardless of the
        // preferences.
        String result = urlText.startsWith("//") ? "https:" + urlText : urlText;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean enableAutoPrefix = preferences.getBoolean("pref_enableAutoPrefix", true);
        String autoPrefix = preferences.getString("pref_autoPrefix", "http://");
        if (enableAutoPrefix && !URLProtocolResolver.isValidUrl(result) &&
                URLProtocolResolver.isValidUrl(autoPrefix + result)) {
            result = autoPrefix + result;
        }
        return result;
    }

    /** Checks whether the supplied text is a valid web URL. */
    public static boolean isValidUrl(String urlText) {
        // Both the web URL pattern and URLUtil's scheme check must pass.
        return Patterns.WEB_URL.matcher(urlText).matches() && URLUtil.isValidUrl(urlText);
    }

    /** This function does not check whether the input url would resolve to an invalid url, it just checks whether
     * the resolution process would find an valid URL, which depends on the prefix which is used. */
    public static boolean isValidUrlInclPrefix(Context context, String urlText) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean enableAutoPrefix = preferences.getBoolean("pref_enableAutoPrefix", true);
        String autoPrefix = preferences.getString("pref_autoPrefix", "http://");

        // Uses the same preference keys and defaults as resolveProtocol; keep both in step.
        return isValidUrl(urlText) || (enableAutoPrefix && isValidUrl(autoPrefix + urlText));
    }
}
