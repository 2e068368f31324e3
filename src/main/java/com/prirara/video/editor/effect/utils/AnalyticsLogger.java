/*
 * Lets screens log with a Context in hand by passing the call on to the parent's context-free
 * logEvent.
 */
package com.prirara.video.editor.effect.utils;

import android.content.Context;

/**
 * AnalyticsUtils as the screens call it, with their Context.
 */
public class AnalyticsLogger extends AnalyticsUtils {

    /**
     * Logs the event with one parameter; the context is not needed by the analytics.
     */
    public static void logEvent(Context context, String eventName, String key, String value) {
        // This calls the inherited three-argument logEvent, not itself, because the parameter
        // lists differ; the Context is dropped.
        logEvent(eventName, key, value);
    }
}
