/*
 * Loads the MediaUtils native library when the class is first used, and exposes native calls to
 * initialize it, start an audio save that returns an int, and stop a save by id.
 */
package org.cynefen.mediautils.audio;

import android.content.Context;

public class AudioNativeUtils {
    public interface SaveCallback {
    }

    static {
        System.loadLibrary("MediaUtils");
    }

    public native boolean initConfig(Context context);

    // Progress hook; intentionally does nothing.
    public void reportProgress(SaveCallback callback, long progress) {
    }

    public native int saveAudio(String srcPath, String targetPath, int format, int mode);

    public native void stopSave(int saveId);
}
