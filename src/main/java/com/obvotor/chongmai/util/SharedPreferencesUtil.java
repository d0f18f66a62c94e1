/*
 * Each read and write opens the same private file by name. Writes use apply, which updates the
 * in-memory value at once and writes to disk later.
 */
package com.obvotor.chongmai.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. A key never set reads as "".
 */
public class SharedPreferencesUtil {
    private static final String NAME = "chongmai";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getPreferences(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void setPreferences(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
