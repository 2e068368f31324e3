// Stand-in for XRefreshView (com.huxq17.xrefreshview:xrefreshview), which is not served here:
// only its log switch, the one part the app uses.
package com.andview.refreshview.utils;

/** XRefreshView's log switch. */
public class LogUtils {
    private static boolean enabled = true;

    /** Turns the library's log on or off. */
    public static void enableLog(boolean enable) {
        enabled = enable;
    }
}
