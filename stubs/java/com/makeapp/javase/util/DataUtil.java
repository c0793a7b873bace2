// Stand-in for the makeapp utility library's DataUtil: written from this app's calls.
package com.makeapp.javase.util;

// Numbers from a Number or integer text; anything else gives the default.
public class DataUtil {
    public static int getInt(Object value) {
        return getInt(value, 0);
    }

    public static int getInt(Object value, int defaultValue) {
        return (int) getLong(value, defaultValue);
    }

    public static long getLong(Object value, long defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
