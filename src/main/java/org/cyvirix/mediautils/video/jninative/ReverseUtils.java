/*
 * Binds the native reverser: the static block loads the library when the class is first used,
 * before any native call can run.
 */
package org.cyvirix.mediautils.video.jninative;

import android.content.Context;

/**
 * Java side of the native video reverser in libMediaUtils. startProc blocks until the segment is
 * written and returns 0 when finished, 252 for an unsupported format, 253 on failure and 254 when
 * cancelled through stopProc.
 */
public class ReverseUtils {

    static {
        // Throws UnsatisfiedLinkError when the library is missing.
        System.loadLibrary("MediaUtils");
    }

    /**
     * Callbacks of the native reverser; it reports through return codes only.
     */
    public interface ReverseListener {
    }

    private final ReverseListener listener;

    public ReverseUtils(ReverseListener listener) {
        this.listener = listener;
    }

    public native boolean initConfig(Context context);

    public native int startProc(ReverseParam param);

    public native void stopProc(int id);
}
