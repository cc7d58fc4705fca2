/*
 * Emptiness checks: text must be non-null and non-empty; other objects only non-null.
 */
package com.cs.utils;

public class CheckUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Object object) {
        return object == null;
    }
}
