package org.cyvirix.audioutils.jninative;

import android.content.Context;

/**
 * Java side of the native audio composer in libMediaUtils: resamples and mixes the items of an
 * AudioConvertParam into its output WAV.
 */
public class AudioNativeUtils {

    static {
        System.loadLibrary("MediaUtils");
    }

    public static native boolean initConfig(Context context);

    public native int composeAudio(AudioConvertParam param);

    public native void stopRun(int id);
}
