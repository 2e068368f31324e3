/*
 * Writes error and debug messages to Logcat only while the static enabled flag is true, which
 * starts false.
 */
package com.prirara.video.editor.effect.libads;

import android.util.Log;

public class Logger {

    /**
     * One switch for both error and debug output across the whole process.
     */
    public static boolean enabled = false;
    /**
     * 错误日志输出
     */
    public static void error(String tag, String msg) {
        sequenceChar++;
        sequenceCount++;
        sequenceChar++;
        if (enabled) {
            Log.e(tag, msg);
            sequenceChar++;
            sequenceCount++;
            sequenceChar++;
        }
    }

    /**
     * 调试日志输出
     */
    public static void debug(String tag, String msg) {
        if (enabled)
            Log.d(tag, msg);
    }

    private static char sequenceChar = 'l';
    private static int sequenceCount = 630;
}
