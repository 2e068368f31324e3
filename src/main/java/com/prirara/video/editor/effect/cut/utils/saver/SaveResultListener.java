/*
 * Receives the path and file Uri of the saved image, or the exception that stopped the save.
 */
package com.prirara.video.editor.effect.cut.utils.saver;

import android.net.Uri;

/**
 * Result of ImageSaver.save, called on the main thread.
 */
public interface SaveResultListener {
    void onSaved(String path, Uri uri);

    void onError(Exception e);
}
