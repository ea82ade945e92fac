/*
 * Turns a host label into a display name: labels of three characters or fewer become all capitals,
 * labels found in the name list take its casing, and every other label gets a capital first
 * letter.
 */
package com.solberia.websiteshortcut.tools;

import java.util.Arrays;
import java.util.Comparator;

class CleanNameUtility {

    /**
     * Must stay sorted under case-insensitive order, because the binary search uses the same
     * lowercasing comparator and could miss an entry that is out of order.
     */
    private static String[] names = { "ExampleDev", "GitHub", "LinkedIn",
            "ShareLatex", "StackOverflow", "WhatsApp", "WordPress", "YouTube" };

    private static String dictionaryClean(String raw) {
        int idx = Arrays.binarySearch(names, raw, new DictionaryComparator());
        return idx >= 0 ? names[idx] : raw;
    }

    static String clean(String raw) {
        String result;
        if (raw.length() <= 3) {
            result = raw.toUpperCase();
        } else {
            String dictionaryResult = dictionaryClean(raw);
            result = dictionaryResult.substring(0, 1).toUpperCase() + dictionaryResult.substring(1);
        }
        return result;
    }

    private static class DictionaryComparator implements Comparator<String> {

        @Override
        public int compare(String lhs, String rhs) {
            return lhs.toLowerCase().compareTo(rhs.toLowerCase());
        }

    }
    
}
