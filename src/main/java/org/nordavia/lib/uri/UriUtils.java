/*
 * Pulls the result Uri out of an intent returned by another activity, preferring its data field
 * and falling back to scanning its extras.
 */
package org.nordavia.lib.uri;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Finds the Uri a picker or camera handed back in its result intent.
 */
public class UriUtils {

    /**
     * The intent's data if it has one, else the first Uri among its extras (pickers that put
     * the result there); null when there is none.
     */
    public static Uri getUriFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.getData() != null) {
            return intent.getData();
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // With several Uri extras, which one is returned depends on the Bundle's key iteration
            // order; values of other types are skipped.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Uri) {
                    return (Uri) value;
                }
            }
        }
        return null;
    }
}
