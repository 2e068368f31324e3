/*
 * Single-method hook through which background filtering hands back its result.
 */
package org.nordavia.lib.async.callback;

import android.graphics.Bitmap;

/**
 * Receives a bitmap filtered in the background, on the main thread.
 */
public interface PostFilterCallback {
    void postFiltered(Bitmap filtered);
}
