// Stand-in for the makeapp utility library's MapUtil: written from this app's calls.
package com.makeapp.javase.util;

import java.util.Map;

// Typed reads from a (possibly null) map whose values may be of any type.
public class MapUtil {
    public static int getInt(Map map, Object key) {
        return getInt(map, key, 0);
    }

    public static int getInt(Map map, Object key, int defaultValue) {
        return map == null ? defaultValue : DataUtil.getInt(map.get(key), defaultValue);
    }

    // null when missing
    public static String getString(Map map, Object key) {
        return getString(map, key, null);
    }

    public static String getString(Map map, Object key, String defaultValue) {
        Object value = map == null ? null : map.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public static boolean getBoolean(Map map, Object key) {
        return Boolean.TRUE.equals(map.get(key));
    }
}
