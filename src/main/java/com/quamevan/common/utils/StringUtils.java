/*
 * Null-or-empty check; a string of only spaces counts as not empty.
 */
package com.quamevan.common.utils;

public class StringUtils {

    public static boolean isEmpty(final String string) {
        return string == null || string.length() <= 0;
    }
}
