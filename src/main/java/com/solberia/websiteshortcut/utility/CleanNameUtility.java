package com.solberia.websiteshortcut.utility;

import java.util.Arrays;
import java.util.Comparator;

public class CleanNameUtility {

    /**
     * binarySearch needs this array sorted case-insensitively, as DictionaryComparator orders it;
     * insert new names in that order.
     */
    private static String[] names = {
            "DuckDuckGo",
            "LinkedIn",
            "ShareLatex",
            "SolbeRia",
            "WhatsApp",
            "YouTube"
    };

    /** Compares names ignoring their case. */
    public static class DictionaryComparator implements Comparator<String> {

        @Override
        public int compare(String lhs, String rhs) {
            // toLowerCase uses the default locale.
            return lhs.toLowerCase().compareTo(rhs.toLowerCase());
        }
    }

    /**
     * Executed for imported names which are longer than three characters,
     * as otherwise they are auto capitalized.
     *
     * @param importName the imported name
     * @return "importName" or a word from the dictionary which is similar to "importName"
     */
    public static String dictionaryClean(String importName) {

        // On a case-insensitive match the dictionary spelling is returned, e.g. "youtube" gives
        // "YouTube"; otherwise the input is kept.
        int searchIndex = Arrays.binarySearch(names, importName, new DictionaryComparator());
        return searchIndex >= 0 ? names[searchIndex] : importName;
    }

    /** Cleanup function to make names look more beautiful when they are names. */
    public static String clean(String importName) {

        String result;

        // capitalize words which are at most three characters long as e. g. 'fb' should be displayed like that
        if(importName.length() <= 3) {
            // e.g. "fb" becomes "FB"; an empty name also lands here, so the substring calls below
            // never see it.
            result = importName.toUpperCase();
        }
        else {
            String dictionaryResult = dictionaryClean(importName);
            // Reached only with length 4 or more; only the first letter is raised, so "example"
            // becomes "Example".
            result = dictionaryResult.substring(0, 1).toUpperCase() + dictionaryResult.substring(1);
        }
        return result;
    }
}
