package com.cyrero.movebond.util;

import java.util.Collection;

/**
 * Null-safe string and collection checks.
 */
public class TextUtil {

    /**
     * True for null or "". " " is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null or a collection with no element.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True for null, "" or text made only of whitespace, e.g. "  \t".
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
