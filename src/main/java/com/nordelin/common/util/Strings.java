/*
 * Treats null and the empty string alike; a string of spaces is not empty.
 */
package com.nordelin.common.util;

public class Strings {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
