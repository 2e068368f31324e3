/*
 * Reads and writes single strings in a private SharedPreferences file that the caller names.
 */
package com.prirara.video.editor.effect.cut.utils;

import android.content.Context;

/**
 * String values in a named SharedPreferences file.
 */
public class PreferenceUtils {

    /**
     * The stored value, or null when the key is absent.
     */
    public static String getString(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply writes to disk in the background, but a read made straight after already sees the
        // new value in memory.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
