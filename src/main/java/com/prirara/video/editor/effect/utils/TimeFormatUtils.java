/*
 * Formats milliseconds as minutes:seconds.tenths without padding; for example, 125750 gives 2:5.7.
 */
package com.prirara.video.editor.effect.utils;

public class TimeFormatUtils {

    //m:s.t (minutes:seconds.tenths)
    public static String formatDuration(long duration) {
        return duration / 60000 + ":" + ((duration % 60000) / 1000) + "." + ((duration % 1000) / 100);
    }
}
