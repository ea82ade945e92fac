/*
 * Finds an icon address and a display name for a web address. resolveFavIcon downloads the page
 * through HttpUrlFileResolver and scans the raw HTML with one tag pattern per icon kind, in a
 * fixed order of preference. For each kind, extractBestMatch picks one address, preferring the
 * largest square sizes value. The chosen value is then made absolute against the page's final
 * address after redirects. resolveFavName needs no download: it passes the host's second-to-last
 * label to CleanNameUtility.
 */
package com.solberia.websiteshortcut.tools;

import android.util.Log;
import android.util.Patterns;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FavResolver {

    private static final String LOG_TAG = "FavResolver";

    /**
     * Tag patterns are case-sensitive and need a quoted value with no spaces around the equals
     * sign and nothing else inside the quotes. So REL="icon", rel = "icon" and rel="icon foo" are
     * not found, and [^>]* keeps each match inside one tag.
     */
    private static final Pattern TAG_PATTERN_LINK_ICON = Pattern
            .compile("<link[^>]*(rel=(\"icon\"|'icon'))+[^>]*>");
    private static final Pattern TAG_PATTERN_META_ITEMPROP_IMAGE = Pattern
            .compile("<meta[^>]*(itemprop=(\"image\"|'image'))+[^>]*>");
    private static final Pattern TAG_PATTERN_META_PROPERTY_OGIMAGE = Pattern
            .compile("<meta[^>]*(property=(\"og:image\"|'og:image'))+[^>]*>");
    private static final Pattern TAG_PATTERN_META_MS_TI = Pattern
            .compile("<meta[^>]*(name=(\"msapplication-TileImage\"|'msapplication-TileImage'))+[^>]*>");
    private static final Pattern TAG_PATTERN_LINK_APPLE_TI_PREC = Pattern
            .compile("<link[^>]*(rel=(\"apple-touch-icon-precomposed\"|'apple-touch-icon-precomposed'))+[^>]*>");
    private static final Pattern TAG_PATTERN_LINK_APPLE_TI = Pattern
            .compile("<link[^>]*(rel=(\"apple-touch-icon\"|'apple-touch-icon'))+[^>]*>");
    private static final Pattern TAG_PATTERN_LINK_SHORTCUT_ICON = Pattern
            .compile("<link[^>]*(rel=(\"shortcut icon\"|'shortcut icon'))+[^>]*>");
    /**
     * Group 1 of each attribute pattern keeps the surrounding quotes, which extractBestMatch
     * strips, and no other group is read.
     */
    private static final Pattern ATTR_PATTERN_CONTENT = Pattern
            .compile("content=(\"([^(\"|>)]*)\"|'([^('|>)]*)')");
    private static final Pattern ATTR_PATTERN_SIZES = Pattern
            .compile("sizes=(\"([^(\"|>)]*)\"|'([^('|>)]*)')");
    private static final Pattern ATTR_PATTERN_HREF = Pattern
            .compile("href=(\"([^(\"|>)]*)\"|'([^('|>)]*)')");

    private FavResolver() {
    }

    /**
     * Scans every tag that globalPattern matches, reads the attribute that localPattern names, and
     * skips empty or .svg values. The first usable value is kept. A later value replaces it only
     * when its tag has a square sizes value above 0 and larger than any seen so far. Example: tags
     * with no sizes, then 57x57, 180x180 and 120x120 give the 180x180 address. With no sizes at
     * all the first tag wins, and null comes back when nothing is usable.
     */
    private static String extractBestMatch(String content,
            Pattern globalPattern, Pattern localPattern) {
        int bestSize = -2;
        String best = null;
        Matcher globalMatcher = globalPattern.matcher(content);
        while (globalMatcher.find()) {
            Matcher localMatcher = localPattern.matcher(globalMatcher.group(0));
            if (localMatcher.find()) {
                String found = localMatcher.group(1);
                // A length above 2 means at least one character sits between the quotes.
                if (found != null && found.length() > 2) {
                    found = found.substring(1, found.length() - 1);
                    if (!FormatUtility.hasIllegalExtensionForIcon(found)) {
                        if (bestSize == -2 && best == null) {
                            best = found;
                        }
                        // Sizes are searched in the whole tag, not just in the matched attribute.
                        Matcher sizesMatcher = ATTR_PATTERN_SIZES
                                .matcher(globalMatcher.group(0));
                        if (sizesMatcher.find()) {
                            String foundSizes = sizesMatcher.group(1);
                            if (foundSizes != null
                                    && foundSizes.length() > 2) {
                                int size = FormatUtility.decodeSizes(foundSizes.substring(1,
                                        foundSizes.length() - 1));
                                if ((size > 0) && (size > bestSize)) {
                                    best = found;
                                    bestSize = size;
                                }
                            }
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * The first icon kind with any usable match wins, even if a later kind declares a larger icon.
     * Returns null when the download fails or no kind yields a value.
     */
    static String resolveFavIcon(String urlPath) {
        String result = null;
        UrlContent uc = HttpUrlFileResolver.resolveContent(urlPath);
        String content = uc == null ? null : uc.getContent();

        if (content != null) {
            result = extractBestMatch(content, TAG_PATTERN_LINK_APPLE_TI_PREC,
                    ATTR_PATTERN_HREF);
            if (result == null) {
                result = extractBestMatch(content,
                        TAG_PATTERN_LINK_APPLE_TI, ATTR_PATTERN_HREF);
            }
            if (result == null) {
                result = extractBestMatch(content,
                        TAG_PATTERN_META_ITEMPROP_IMAGE, ATTR_PATTERN_CONTENT);
            }
            if (result == null) {
                result = extractBestMatch(content,
                        TAG_PATTERN_META_PROPERTY_OGIMAGE,
                        ATTR_PATTERN_CONTENT);
            }
            if (result == null) {
                result = extractBestMatch(content, TAG_PATTERN_META_MS_TI,
                        ATTR_PATTERN_CONTENT);
            }
            if (result == null) {
                result = extractBestMatch(content, TAG_PATTERN_LINK_ICON,
                        ATTR_PATTERN_HREF);
            }
            if (result == null) {
                result = extractBestMatch(content,
                        TAG_PATTERN_LINK_SHORTCUT_ICON, ATTR_PATTERN_HREF);
            }
            if (result != null) {
                try {
                    // A relative value such as /img/i.png is resolved against the page's final
                    // address. If that fails, the raw value is returned unchanged.
                    result = new URL(uc.getBaseURL(), result).toExternalForm();
                } catch (MalformedURLException mue) {
                    Log.i(LOG_TAG,
                            "MalformedURLException occurred during generating external form of URL.",
                            mue);
                }
            }
        }

        return result;
    }

    /**
     * For a host with the labels www, shop and org this yields Shop. A single-label host, an IP
     * address host, a host like .org with an empty second-to-last label, or a malformed address
     * gives null.
     */
    static String resolveFavName(String urlPath) {
        String result = null;

        try {
            String host = new URL(urlPath).getHost();
            if (!Patterns.IP_ADDRESS.matcher(host).matches()) {
                String[] spl = host.split("\\.");
                if (spl.length > 1 && spl[spl.length - 2].length() != 0) {
                    result = CleanNameUtility.clean(spl[spl.length - 2]);
                }
            }
        } catch (MalformedURLException e) {
            Log.i(LOG_TAG,
                    "Target URL is malformed, so clean name extraction failed.");
        }

        return result;
    }

}
