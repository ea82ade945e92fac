package com.solberia.websiteshortcut.utility;

import android.util.Log;

public class FormatUtility {

    private static final String LOG_TAG = "Format Utility";

    /**
     * Matches ".svg" in any case, a format BitmapFactory cannot decode.
     */
    public static boolean hasIllegalExtension(String icon) {
        String iconLowerCase = icon.toLowerCase();
        return iconLowerCase.endsWith(".svg");
    }

    /**
     * Checks whether the supplied sizes (square dimensions) fulfill certain requirements
     * specific for this app.
     *
     * @param sizes expected format: "x" + "x"
     * @return -1 -> if sizes is illegal
     *          x -> if legal sizes and x = value
     */
    public static int decodeSizes(String sizes) {
        // "32x32" gives 32, "16x32" gives -1; "32X32" and "32x" give -1, because split is
        // case-sensitive and drops trailing empty parts.
        String[] spl = sizes.split("x");
        int dimensions = -1;
        if(spl.length == 2) {
            try {
                int x = Integer.parseInt(spl[0]);
                int y = Integer.parseInt(spl[1]);
                // just handle square dimensions
                if(x == y) {
                    // "0x0" passes and returns 0.
                    dimensions = x;
                }
            }
            catch(NumberFormatException nfe) {
                // input was not an integer
                Log.i(LOG_TAG, "NumberFormatException thrown when parsing sizes dimensions.", nfe);
            }
        }
        return dimensions;
    }
}
