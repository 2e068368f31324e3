// Stand-in for Flurry Analytics (com.flurry.android:analytics), which is not served here:
// events go to the Android log under the tag "FlurryAgent".
package com.flurry.android;

import android.util.Log;

import java.util.Map;

/** Analytics events, written to the log. */
public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    /** Logs an event with its parameters. */
    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, eventId + " " + parameters);
    }
}
