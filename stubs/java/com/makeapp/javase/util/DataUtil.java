// Stand-in for the makeapp utility library's DataUtil: written from this app's calls.
package com.makeapp.javase.util;

// Numbers from any value: Number, Boolean (1/0) or numeric text; anything else gives the default.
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
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value != null) {
            String s = value.toString().trim();
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(s);
                } catch (NumberFormatException e2) {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }
}
