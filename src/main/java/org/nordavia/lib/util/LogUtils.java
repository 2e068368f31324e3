/*
 * Passes a tag and message straight to Android's debug log level.
 */
package org.nordavia.lib.util;

import android.util.Log;

/**
 * Debug logging.
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
