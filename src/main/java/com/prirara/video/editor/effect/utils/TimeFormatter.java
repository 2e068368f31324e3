/*
 * Formats a millisecond duration as zero-padded mm:ss, prefixing hh: only when there is at least
 * one hour.
 */
package com.prirara.video.editor.effect.utils;

import java.util.Locale;

public class TimeFormatter {

    public static String formatDuration(int durationInMills){
        // Zero or negative input gives "00:00", and the sub-second remainder is dropped, so 999
        // also gives "00:00".
        if (durationInMills <= 0) {
            return "00:00";
        }

        int totalSecond = durationInMills / 1000;
        int second = totalSecond % 60;
        int totalMinute = (totalSecond - second) / 60;
        int minute = totalMinute % 60;
        // For example, 3725000 ms gives 3725 s: second 5, 62 total minutes, minute 2, hour 1,
        // formatted "01:02:05".
        int hour = (totalMinute - minute) / 60;
        String timeLength = String.format(Locale.getDefault(), "%d:%d", minute, second);
        if (minute < 10) {
            if (second < 10) {
                timeLength = String.format(Locale.getDefault(), "0%d:0%d", minute, second);
            } else {
                timeLength = String.format(Locale.getDefault(), "0%d:%d", minute, second);
            }

        } else {
            if (second < 10) {
                timeLength = String.format(Locale.getDefault(), "%d:0%d", minute, second);
            }

        }

        if (hour > 0) {
            // Hours are padded to two digits; 100 or more hours print in full.
            if (hour < 10) {
                timeLength = String.format(Locale.getDefault(), "0%d:", hour) + timeLength;
            } else {
                timeLength = String.format(Locale.getDefault(), "%d:", hour) + timeLength;
            }
        }

        return timeLength;
    }
}
