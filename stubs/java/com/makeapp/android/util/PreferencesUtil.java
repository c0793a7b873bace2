// Stand-in for the makeapp utility library's PreferencesUtil: written from this app's calls.
package com.makeapp.android.util;

import android.content.Context;
import android.preference.PreferenceManager;

// Values live in the application's default shared preferences.
public class PreferencesUtil {
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void put(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
