// Stand-in for XRefreshView (com.huxq17.xrefreshview:xrefreshview), which is not served here:
// only its log switch, the one part the app uses.
package com.andview.refreshview.utils;

import android.util.Log;

/** XRefreshView's log: written only while enabled. */
public class LogUtils {
    private static boolean enabled = true;

    /** Turns the library's log on or off. */
    public static void enableLog(boolean enable) {
        enabled = enable;
    }

    /** Writes a debug line when the log is on. */
    public static void d(String msg) {
        if (enabled) {
            Log.d("XRefreshView", msg);
        }
    }
}
