/*
 * Reads and writes strings in the private "smartlock" SharedPreferences file; missing keys read as
 * an empty string, and writes use apply, which saves in the background.
 */
package com.jx.smartlock.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    private static final String NAME = "smartlock";

    private static SharedPreferences getPreferences() {
        return MyApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getPreferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
