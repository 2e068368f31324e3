/*
 * Sends one analytics event to Flurry with a single key/value parameter, and returns without
 * logging when the event name or the value is null or empty.
 */
package com.prirara.video.editor.effect.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 分析数据
 */
public class AnalyticsUtils {

    public static void logEvent(String eventName, String key, String value) {
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(value) || TextUtils.isEmpty(eventName)) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        com.flurry.android.FlurryAgent.logEvent(eventName, map);
    }
}
