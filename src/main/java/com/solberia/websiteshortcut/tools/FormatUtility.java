/*
 * Format checks for icon candidates: rejects addresses ending in .svg in any letter case, and
 * reads a sizes value into one square edge length.
 */
package com.solberia.websiteshortcut.tools;

import android.util.Log;

class FormatUtility {

    private static final String LOG_TAG = "FormatUtility";

    static boolean hasIllegalExtensionForIcon(String url) {
        return url.toLowerCase().endsWith(".svg");
    }

    /**
     * "180x180" gives 180. The non-square "16x32", non-numeric parts, and "16x16 32x32" (which
     * splits into three parts) all give -1.
     */
    static int decodeSizes(String sizes) {
        // We just assume that sizes only have one value like "180x180".
        String[] spl = sizes.split("x");
        if (spl.length == 2) {
            try {
                int width = Integer.parseInt(spl[0]);
                int height = Integer.parseInt(spl[1]);
                if (width == height) {
                    return width;
                }
            } catch (NumberFormatException nfe) {
                Log.i(LOG_TAG,
                        "NumberFormatException thrown when parsing sizes dimensions.",
                        nfe);
            }
        }
        return -1;
    }

}
